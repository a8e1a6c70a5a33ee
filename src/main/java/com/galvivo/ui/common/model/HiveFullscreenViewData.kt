package com.galvivo.ui.common.model

class HiveFullscreenViewData(val url: String)
