/*
 * Signs a user in. The button checks the fields, then posts mobile and password through
 * AppApiCalls, whose answer comes back to onAPICallCompleteListner on the main thread. A "true"
 * status saves the login flag and the returned user, then opens MainActivity in place of the task;
 * anything else becomes a toast.
 */
package com.obrirel.pocketpro.activities_auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.activity_main.MainActivity
import com.obrirel.pocketpro.network_calls.AppApiCalls
import com.obrirel.pocketpro.utils.AppCommonMethods
import com.obrirel.pocketpro.utils.AppPrefs
import com.obrirel.pocketpro.utils.toast

class LoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    private val LOGIN_USER = "LOGIN_USER"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<CardView>(R.id.cvLogin).setBackgroundResource(R.drawable.bg_transperant_card)
        // The "theme" pref holds a drawable id, and getIntPref gives 0 when none was saved; a
        // resource id of 0 leaves the layout without a background.
        findViewById<RelativeLayout>(R.id.rl_main).setBackgroundResource(AppPrefs.getIntPref("theme", this))

        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            finish()
        }

        findViewById<CardView>(R.id.cvLoginBtn).setOnClickListener {
            val etMobile = findViewById<EditText>(R.id.etLoginMobile)
            val etPassword = findViewById<EditText>(R.id.etLoginPassword)
            // Checks stop at the first failure, in this order: a mobile that is not exactly ten
            // digits, an empty password, then no connected network, which only toasts.
            if (!AppCommonMethods.checkForMobile(etMobile)) {
                etMobile.requestFocus()
                etMobile.error = "Please Enter Valid Mobile"
            } else if (etPassword.text.isEmpty()) {
                etPassword.requestFocus()
                etPassword.error = "Please Enter Valid Password"
            } else if (AppCommonMethods(this).isNetworkAvailable()) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                AppApiCalls(this, LOGIN_USER, this).loginApi(etMobile.text.toString(), etPassword.text.toString())
            } else {
                toast("Internet Error")
            }
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == LOGIN_USER) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            // A non-JSON answer parses to an empty object, so its status is empty and it lands in
            // the else branch with the "Login failed" fallback.
            val jsonObject = AppCommonMethods.parseResponse(result)
            if (jsonObject.optString("status").contains("true")) {
                // The user object is kept as JSON; FundTransferActivity parses it into UserModel.
                AppPrefs.putBooleanPref("isLogin", true, this)
                // getJSONObject throws when result is missing or is not an object, so a true
                // status must come with the user as an object.
                AppPrefs.putStringPref("userModel", jsonObject.getJSONObject("result").toString(), this)
                startActivity(Intent(this, MainActivity::class.java))
                // finishAffinity also closes the activities beneath this one in the task, so Back
                // from MainActivity cannot return to sign-in.
                finishAffinity()
            } else {
                toast(jsonObject.optString("result", "Login failed"))
            }
        }
    }
}
