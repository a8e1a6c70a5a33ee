package com.galvivo.platformhelper

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * An invisible activity on top of the game's that asks the device for permissions, hands the
 * answers to the one who asked and closes. The game's own activity need not take part.
 */
class PermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity waits for the request already shown rather than asking again.
        if (savedInstanceState == null)
            requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray(), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pending.remove(intent.getIntExtra(EXTRA_ID, -1))?.invoke(grantResults)
        finish()
    }

    companion object {
        private const val EXTRA_ID = "id"
        private const val EXTRA_PERMISSIONS = "permissions"

        // The callers waiting for an answer, keyed by the id that their activity's intent carries.
        private val pending = mutableMapOf<Int, (IntArray) -> Unit>()
        private var nextId = 0

        // Asks for permissions over activity; onResult gets the grant results in their order.
        fun request(activity: Activity, permissions: List<String>, onResult: (IntArray) -> Unit) {
            val id = nextId++
            pending[id] = onResult
            activity.startActivity(
                Intent(activity, PermissionActivity::class.java)
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_PERMISSIONS, permissions.toTypedArray())
            )
        }
    }
}
