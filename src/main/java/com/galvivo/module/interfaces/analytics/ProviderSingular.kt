/*
 * A bare HiveModule type with no default hiveModuleName given.
 */
package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

interface ProviderSingular : HiveModule
