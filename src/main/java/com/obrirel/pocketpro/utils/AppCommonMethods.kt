/*
 * Field checks and response parsing shared by the screens. Only the network check needs a Context,
 * so it alone is an instance method.
 */
package com.obrirel.pocketpro.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.View
import android.widget.EditText

import com.google.android.material.snackbar.Snackbar

import org.json.JSONException
import org.json.JSONObject

class AppCommonMethods(private val context: Context) {

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no network, and comparing the nullable result
        // with true turns that into false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        fun checkForEmail(editText: EditText): Boolean =
            Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()

        /**
         * The whole text must be exactly ten digits: 9876543210 passes, while +919876543210 and
         * 98765 43210 fail.
         */
        fun checkForMobile(editText: EditText): Boolean =
            editText.text.toString().matches(Regex("\\d{10}"))

        /** An answer that is not JSON reads as an empty object, so it has no "status". */
        fun parseResponse(result: String?): JSONObject =
            try { JSONObject(result) } catch (e: JSONException) { JSONObject() }

        fun onSNACK(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }
    }
}
