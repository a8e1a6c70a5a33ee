/*
 * A marker over HiveModule; implementers provide hiveModuleName, no default.
 */
package com.galvivo.module.interfaces.iapv4

import com.galvivo.module.HiveModule

interface Repayment : HiveModule
