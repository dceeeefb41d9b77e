package com.obrirel.pocketpro.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Patterns
import android.view.View
import android.widget.EditText

import com.google.android.material.snackbar.Snackbar

class AppCommonMethods(private val context: Context) {

    fun isNetworkAvailable(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        fun checkForEmail(editText: EditText): Boolean =
            Patterns.EMAIL_ADDRESS.matcher(editText.text.toString()).matches()

        fun checkForMobile(editText: EditText): Boolean =
            editText.text.toString().matches(Regex("\\d{10}"))

        fun onSNACK(view: View, message: String) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
        }
    }
}
