/*
 * Adds nothing to HiveModule; implementers supply their own hiveModuleName.
 */
package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

interface HiveMatchMaking : HiveModule
