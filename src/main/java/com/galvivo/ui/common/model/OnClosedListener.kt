package com.galvivo.ui.common.model

interface OnClosedListener {
    fun onClosed()
}
