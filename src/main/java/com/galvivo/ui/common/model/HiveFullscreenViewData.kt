package com.galvivo.ui.common.model

// What HiveFullscreenView loads: the URL, posted with postData when that is not null.
class HiveFullscreenViewData(val url: String, val postData: String? = null)
