/*
 * A module type that adds no members of its own to HiveModule.
 */
package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

interface AmazonAdm : HiveModule
