package com.galvivo.ui.common.view

import android.app.Activity
import android.widget.FrameLayout
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener

class HiveFullscreenView(activity: Activity, data: HiveFullscreenViewData, listener: OnClosedListener) : FrameLayout(activity)
