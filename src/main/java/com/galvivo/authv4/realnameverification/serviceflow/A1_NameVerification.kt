/*
 * Runs the name-and-ID screen. It shows the form, sends the entered values to the real-name check,
 * and then shows a completion screen, hands back a token, or shows an error on the form. Results
 * leave only through callback, which clears the listener after its first call, so the caller hears
 * at most once. Cancel and close on the form do not end the flow: they close the form and show it
 * again.
 */
package com.galvivo.authv4.realnameverification.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.authv4.realnameverification.RealNameVerificationNetwork
import com.galvivo.authv4.realnameverification.ui.A1_NameVerificationUi
import com.galvivo.authv4.realnameverification.ui.B2_VerificationCompleteUi
import com.galvivo.authv4.realnameverification.ui.model.OnBaseButtonListener
import com.galvivo.authv4.realnameverification.ui.model.OnNameVerificationListener
import com.galvivo.core.startActivityCatching
import com.galvivo.standalone.HiveLifecycle

class A1_NameVerification(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private var listener: ((isVerified: Boolean, token: String?, hasAuthPhoneNumber: Boolean) -> Unit)?
) {

    /**
     * Missing arguments default to no token and no verified phone. A second call does nothing
     * because listener is already null.
     */
    fun callback(isVerified: Boolean, token: String? = null, hasAuthPhoneNumber: Boolean = false) {
        listener?.invoke(isVerified, token, hasAuthPhoneNumber)
        listener = null
    }

    /**
     * Both screens are created once per instance, so a call to start() again reuses the same form
     * object.
     */
    private val nameVerificationUi = A1_NameVerificationUi(activity)
    private val verificationCompleteUi = B2_VerificationCompleteUi(activity)


    fun start() {
        nameVerificationUi.show(
            object : OnNameVerificationListener {
                override fun onActive(summit: Bundle?) {
                    // A missing bundle or missing keys give a null name and ID, and those nulls
                    // are sent on.
                    val name = summit?.getString("name")
                    val idNo = summit?.getString("idNo")
                    RealNameVerificationNetwork.chinaVerifyRealName(account, name, idNo){ response ->
                        if (response.response.isSuccess() && response.response.isPhoneVerified){
                            verificationCompleteUi.show(
                                object : OnBaseButtonListener{
                                    override fun onActive(summit: Bundle?) {
                                        verificationCompleteUi.finish()
                                        nameVerificationUi.finish()
                                        // Both screens are finished first, and then the result is
                                        // posted to the main thread.
                                        Handler(Looper.getMainLooper()).post {
                                            callback(true, response.response.token, response.response.isPhoneVerified)
                                        }
                                    }
                                    override fun onCancel() {
                                        verificationCompleteUi.finish()
                                        nameVerificationUi.finish()
                                        Handler(Looper.getMainLooper()).post {
                                            callback(true, response.response.token, response.response.isPhoneVerified)
                                        }
                                    }
                                    override fun onClose() {
                                        verificationCompleteUi.finish()
                                        nameVerificationUi.finish()
                                        Handler(Looper.getMainLooper()).post {
                                            callback(true, response.response.token, response.response.isPhoneVerified)
                                        }
                                    }
                                }
                            )
                        } else {
                            // This branch is reached when the check failed or no verified phone is
                            // on file. A non-blank token is still reported as verified. Example:
                            // success with isPhoneVerified false and a token reports (true, token,
                            // false).
                            if (response.response.token.isNotBlank()){
                                // Called directly, not posted, and before the form is finished.
                                callback(true, response.response.token, response.response.isPhoneVerified)
                                nameVerificationUi.finish()
                            } else{
                                // With no token, the form stays open and shows the message and
                                // code. The listener is not called, so the user can submit again.
                                onError(response.response.resultMsg, response.response.result.code.value)
                            }
                        }
                    }
                }
                override fun onContactCustomerSupport() {
                    // Opens a mail app for support. The form stays open and no result is sent.
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:support@mail.example")
                    }
                    activity.startActivityCatching(intent)
                }
                override fun onCancel() {
                    // Cancel does not report failure. The form closes and start() shows it again
                    // on a later main-loop turn.
                    nameVerificationUi.finish()
                    Handler(Looper.getMainLooper()).post {
                        start()
                    }
                }
                override fun onClose() {
                    // Close behaves the same as cancel: the form reopens and no result is sent.
                    nameVerificationUi.finish()
                    Handler(Looper.getMainLooper()).post {
                        start()
                    }
                }
            }
        )
    }

    /**
     * Posting moves the form update to the main thread, whatever thread the response arrived on.
     */
    private fun onError(errorMessage: String?, errorCode: Int) {
        Handler(Looper.getMainLooper()).post {
            nameVerificationUi.setError(errorMessage, errorCode)
        }
    }
}
