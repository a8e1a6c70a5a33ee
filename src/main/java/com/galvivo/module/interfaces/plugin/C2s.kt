/*
 * A module type that adds no members of its own to HiveModule.
 */
package com.galvivo.module.interfaces.plugin

import com.galvivo.module.HiveModule

interface C2s : HiveModule
