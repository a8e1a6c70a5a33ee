package com.galvivo.ui.common.model

// Told when the player closes a view.
interface OnClosedListener {
    fun onClosed()
}
