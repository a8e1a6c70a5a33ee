/*
 * A module type that adds no members of its own to HiveModule.
 */
package com.galvivo.module.interfaces.promotion

import com.galvivo.module.HiveModule

interface GoogleInAppReview : HiveModule
