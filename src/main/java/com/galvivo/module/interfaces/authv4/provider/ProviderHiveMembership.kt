/*
 * Adds no members to HiveModule; hiveModuleName comes from implementers.
 */
package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

interface ProviderHiveMembership : HiveModule
