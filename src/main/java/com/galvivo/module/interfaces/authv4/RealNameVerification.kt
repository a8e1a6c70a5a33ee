/*
 * Adds nothing to HiveModule; hiveModuleName must come from the implementer.
 */
package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

interface RealNameVerification : HiveModule
