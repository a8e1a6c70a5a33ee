package com.galvivo

/**
 * What the game reports to the analytics providers beyond an event name.
 */
object Analytics {
    /**
     * A purchase. productType "consumable" is an in-app purchase; any other type is a
     * subscription.
     */
    data class AnalyticsRevenue(
        val pid: String,
        val title: String,
        val priceDouble: Double,
        val itemCount: Int,
        val currency: String?,
        val productType: String,
        val revenue: Double,
        val refId: String,
    )

    // Revenue from one ad shown through adPlatform.
    data class AnalyticsAdRevenue(
        val adUnitId: String,
        val adType: String,
        val adPlacement: String,
        val currency: String,
        val revenue: Double,
        val adPlatform: String,
    )
}
