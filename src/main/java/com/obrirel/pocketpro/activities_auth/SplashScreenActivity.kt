/*
 * Shows the splash layout for one second, then routes by saved preferences. A logged-in user goes
 * to FingerPrintActivity when "setFingerPrint" is true, or to MainActivity otherwise, and anyone
 * not logged in goes to the theme picker.
 */
package com.obrirel.pocketpro.activities_auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.activity_main.MainActivity
import com.obrirel.pocketpro.utils.AppPrefs

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Delay in milliseconds before routing.
     */
    private val SPLASH_TIME_OUT: Long = 1000
    var tvLogoName: TextView? = null

    var mContext: Context = this@SplashScreenActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // The delayed runnable finishes the splash in every branch, so back from the next screen
        // does not return here.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (AppPrefs.getBooleanPref("isLogin", mContext)) {
                    if (AppPrefs.getBooleanPref("setFingerPrint", this@SplashScreenActivity)) {
                        val i = Intent(mContext, FingerPrintActivity::class.java)
                        startActivity(i)
                        finish()
                    } else {
                        val i = Intent(mContext, MainActivity::class.java)
                        startActivity(i)
                        finish()
                    }
                } else {
                    val intent = Intent(this@SplashScreenActivity, ThemesActitvity::class.java)
                    startActivity(intent)
                }

                finish()
            }
        }, SPLASH_TIME_OUT)

    }
}
