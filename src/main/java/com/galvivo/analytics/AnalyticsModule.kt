package com.galvivo.analytics

import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.module.HiveModule

// An analytics module: it hands the SDK its provider.
interface AnalyticsModule : HiveModule {
    fun getProviderModuleInstance(): AnalyticsProviderAdapter
}
