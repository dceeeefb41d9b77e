/*
 * Lets the user pick a background by swiping a ViewPager filled by ImageAdapter and tapping apply.
 * The current page index, 0 to 5, selects drawable bg1 to bg6. Its resource id is saved under
 * "theme" before LoginActivity opens, and RegisterActivity later reads that id back as its
 * background.
 */
package com.obrirel.pocketpro.activities_auth

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager

import com.obrirel.pocketpro.R
import com.obrirel.pocketpro.adapters_auth.ImageAdapter
import com.obrirel.pocketpro.utils.AppPrefs

class ThemesActitvity : AppCompatActivity() {

    /**
     * Holds the page index read at the last apply tap.
     */
    var currentVpItem = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_themes_actitvity)

        val adapterView = ImageAdapter(this)
        val viewPager = findViewById<ViewPager>(R.id.viewPage)
        viewPager.adapter = adapterView


        findViewById<CardView>(R.id.cvApplyThemeBtn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                currentVpItem = findViewById<ViewPager>(R.id.viewPage).currentItem

                // Page 2, for example, stores R.drawable.bg3; an index above 5 stores nothing and
                // opens no screen.
                if (currentVpItem == 0) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg1, this@ThemesActitvity)
                    intentSelectLogin()
                } else if (currentVpItem == 1) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg2, this@ThemesActitvity)
                    intentSelectLogin()
                } else if (currentVpItem == 2) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg3, this@ThemesActitvity)
                    intentSelectLogin()
                } else if (currentVpItem == 3) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg4, this@ThemesActitvity)
                    intentSelectLogin()
                } else if (currentVpItem == 4) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg5, this@ThemesActitvity)
                    intentSelectLogin()
                } else if (currentVpItem == 5) {
                    AppPrefs.putIntegerPref("theme", R.drawable.bg6, this@ThemesActitvity)
                    intentSelectLogin()
                }
            }
        })
    }

    /**
     * This activity is not finished, so back from LoginActivity returns to the theme picker.
     */
    private fun intentSelectLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }
}
