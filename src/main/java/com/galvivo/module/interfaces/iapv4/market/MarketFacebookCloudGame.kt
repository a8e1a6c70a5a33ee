/*
 * A bare HiveModule type; hiveModuleName must come from implementers.
 */
package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

interface MarketFacebookCloudGame : HiveModule
