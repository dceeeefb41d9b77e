/*
 * Keeps every app setting in one private SharedPreferences file named "PocketPro", so all keys
 * share one namespace.
 */
package com.obrirel.pocketpro.utils

import android.content.Context
import android.content.SharedPreferences

object AppPrefs {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("PocketPro", Context.MODE_PRIVATE)

    /**
     * A missing key reads as 0, false or null, depending on the getter.
     */
    fun getIntPref(key: String, context: Context): Int = prefs(context).getInt(key, 0)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after the write sees the new value.
     */
    fun putIntegerPref(key: String, value: Int, context: Context) =
        prefs(context).edit().putInt(key, value).apply()

    fun getBooleanPref(key: String, context: Context): Boolean = prefs(context).getBoolean(key, false)

    fun putBooleanPref(key: String, value: Boolean, context: Context) =
        prefs(context).edit().putBoolean(key, value).apply()

    fun getStringPref(key: String, context: Context): String? = prefs(context).getString(key, null)

    fun putStringPref(key: String, value: String, context: Context) =
        prefs(context).edit().putString(key, value).apply()
}
