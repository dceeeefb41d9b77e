/*
 * Unlocks the app with the device fingerprint. When the sensor exists and at least one fingerprint
 * is enrolled, one authentication starts as the screen is created. Success opens MainActivity and
 * closes this screen; failures and errors only rewrite the status text, so the user stays here.
 */
package com.obrirel.pocketpro.activities_auth

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.activity_main.MainActivity

class FingerPrintActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_print)

        val tvFingerStatus = findViewById<TextView>(R.id.tvFingerStatus)
        // FingerprintManager exists only from API 23 (M), so older devices get null and take the
        // no-fingerprint branch below.
        val manager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getSystemService(FingerprintManager::class.java) else null
        if (manager == null || !manager.isHardwareDetected || !manager.hasEnrolledFingerprints()) {
            tvFingerStatus.text = "No fingerprint is set up on this device"
            return
        }
        // Authenticates with no crypto object and no handler, and all three callbacks write to the
        // status view captured above.
        manager.authenticate(null, CancellationSignal(), 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                startActivity(Intent(this@FingerPrintActivity, MainActivity::class.java))
                finish()
            }

            override fun onAuthenticationFailed() {
                tvFingerStatus.text = "Fingerprint not recognised, try again"
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                tvFingerStatus.text = errString
            }
        }, null)
    }
}
