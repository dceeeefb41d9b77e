/*
 * Registers a new account. The register button checks name, email, mobile and password in that
 * order, and the first field that fails gets focus and an error, ending the tap. When all four
 * pass, registerApi shows the progress bar and, if the network is up, hands the values to
 * AppApiCalls tagged REGISTER_USER. The reply reaches onAPICallCompleteListner, which hides the
 * bar, toasts the server's "result" text and opens LoginActivity on success. The background is the
 * drawable id that ThemesActitvity saved under "theme".
 */
package com.obrirel.pocketpro.activities_auth

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.network_calls.AppApiCalls
import com.obrirel.pocketpro.utils.AppCommonMethods
import com.obrirel.pocketpro.utils.AppPrefs
import com.obrirel.pocketpro.utils.toast

import org.json.JSONObject

class RegisterActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Tag sent with the request and matched against the callback's flag, so only replies to this
     * request are handled; it is also the log tag.
     */
    private val REGISTER_USER = "REGISTER_USER"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 23 the status bar is drawn black; on API 21 and 22 the light-status-bar flag is
        // set instead, and older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            this.window.statusBarColor = resources.getColor(R.color.black, this.getTheme())
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val decor = this.window.decorView
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                )
            }
        }

        setContentView(R.layout.activity_register)

        findViewById<CardView>(R.id.cvRegister).setBackgroundResource(R.drawable.bg_transperant_card)
        // The "theme" preference holds a drawable resource id, written when a page is applied in
        // ThemesActitvity.
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(
            AppPrefs.getIntPref(
                "theme",
                this
            )
        )

        findViewById<TextView>(R.id.tvLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

        findViewById<CardView>(R.id.cvRegisterBtn).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Only an empty name fails here, so a name made only of spaces passes; the email
                // and mobile rules are in AppCommonMethods.
                if (findViewById<EditText>(R.id.etRegName).getText().isNullOrEmpty()) {
                    findViewById<EditText>(R.id.etRegName).requestFocus()
                    findViewById<EditText>(R.id.etRegName).error = "Enter Name"
                    return
                } else if (!AppCommonMethods.checkForEmail(findViewById<EditText>(R.id.etRegEmail))) {
                    findViewById<EditText>(R.id.etRegEmail).requestFocus()
                    findViewById<EditText>(R.id.etRegEmail).error = "Please Enter Valid Email"
                    return
                } else if (!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etMobileNo))) {
                    findViewById<EditText>(R.id.etMobileNo).requestFocus()
                    findViewById<EditText>(R.id.etMobileNo).error = "Please Enter Valid Mobile"
                    return
                } else if ((findViewById<EditText>(R.id.etRegPassword).text.toString().length == 0)) {
                    findViewById<EditText>(R.id.etRegPassword).requestFocus()
                    findViewById<EditText>(R.id.etRegPassword).error = "Please Enter Valid Password"
                    return
                }

                registerApi(
                    findViewById<EditText>(R.id.etRegName).text.toString(),
                    findViewById<EditText>(R.id.etMobileNo).text.toString(),
                    findViewById<EditText>(R.id.etRegEmail).text.toString(),
                    findViewById<EditText>(R.id.etRegPassword).text.toString()
                )

            }
        })

        // Opening login also calls finishAffinity, so back from LoginActivity returns neither to
        // this screen nor to the activities beneath it in the task.
        findViewById<TextView>(R.id.tvLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
                finishAffinity()
            }
        })

    }

    private fun registerApi(name: String, mobile: String, email: String, password: String) {

        // The bar is shown before the network check; the offline branch hides it at once,
        // otherwise the callback hides it when the reply arrives.
        findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)

        val utils = AppCommonMethods(this)

        if (utils.isNetworkAvailable()) {

            // The activity itself is the listener, so the reply comes back through
            // onAPICallCompleteListner.
            val callBack = this

            val baseService = AppApiCalls(this, REGISTER_USER, callBack)
            baseService.registerApi(name, mobile, email, password)

        } else {
            // When offline, no request is sent, and the user must tap the button again.
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // A null or differently cased flag does not match, so such callbacks are ignored.
        if (flag.equals(REGISTER_USER, ignoreCase = false)) {
            Log.e(REGISTER_USER, result)

            // A result that is not JSON, or that lacks "status", is a failure.
            val jsonObject = AppCommonMethods.parseResponse(result)

            // optString gives an empty string when "status" is missing, which sends the reply to
            // the failure branch.
            val status = jsonObject.optString("status")
            Log.e("status", status)

            // Success is any status text containing the lowercase "true"; a status of "True" goes
            // to the failure branch.
            if (status.contains("true")) {

                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)

                val result = jsonObject.getString("result")
                toast(result)

                // The form is finished, so back from login does not return to it.
                startActivity(Intent(this, LoginActivity::class.java))
                finish()

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.INVISIBLE)

                // Without a "result" text the user sees "Registration failed"; the form stays
                // filled, so it can be corrected and sent again.
                val result = jsonObject.optString("result", "Registration failed")
                toast(result)
            }
        }
    }

}
