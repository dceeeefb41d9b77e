/*
 * Home screen: its button opens the fund transfer screen, and its checkbox shows and saves the
 * "setFingerPrint" preference.
 */
package com.obrirel.pocketpro.activity_main

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.activities_fundtransfers.FundTransferActivity
import com.obrirel.pocketpro.utils.AppPrefs

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btnFundTransfer).setOnClickListener {
            // The home screen is not finished, so Back from the transfer screen returns here.
            startActivity(Intent(this, FundTransferActivity::class.java))
        }

        // SplashScreenActivity asks for the fingerprint when this is set.
        val cbFingerPrint = findViewById<CheckBox>(R.id.cbFingerPrint)
        // The box starts from the saved value, which is false when none was saved, and every
        // toggle is written back at once.
        cbFingerPrint.isChecked = AppPrefs.getBooleanPref("setFingerPrint", this)
        cbFingerPrint.setOnCheckedChangeListener { _, isChecked ->
            AppPrefs.putBooleanPref("setFingerPrint", isChecked, this)
        }
    }
}
