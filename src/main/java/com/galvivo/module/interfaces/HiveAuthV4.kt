/*
 * A marker over HiveModule; hiveModuleName has no default here.
 */
package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

interface HiveAuthV4 : HiveModule
