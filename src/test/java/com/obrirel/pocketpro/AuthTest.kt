/*
 * Robolectric tests of registration and login that run against the local API server, which
 * startServer launches before each test. Network calls finish on background threads, so each test
 * polls with waitFor before it checks toasts or started activities.
 */
package com.obrirel.pocketpro

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText

import com.google.gson.Gson
import com.obrirel.pocketpro.activities_auth.LoginActivity
import com.obrirel.pocketpro.activities_auth.RegisterActivity
import com.obrirel.pocketpro.activity_main.MainActivity
import com.obrirel.pocketpro.models.UserModel
import com.obrirel.pocketpro.utils.AppPrefs

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {

    @Before
    fun server() = startServer()

    /**
     * Walks the fields in the order the screen validates them. Each field gets a bad value and a
     * click whose error must land on that field, then a good value, so the final click sends a
     * complete registration.
     */
    private fun register(mobile: String): RegisterActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        for ((id, bad, good, error) in listOf(
            listOf(R.id.etRegName, "", "Test User", "Enter Name"),
            listOf(R.id.etRegEmail, "test@", "test@example.com", "Please Enter Valid Email"),
            listOf(R.id.etMobileNo, "12345", mobile, "Please Enter Valid Mobile"),
            listOf(R.id.etRegPassword, "", "pass", "Please Enter Valid Password")
        )) {
            val field = register.findViewById<EditText>(id as Int)
            field.setText(bad as String)
            register.findViewById<View>(R.id.cvRegisterBtn).performClick()
            assertEquals(error, field.error.toString())
            field.setText(good as String)
        }
        register.findViewById<View>(R.id.cvRegisterBtn).performClick()
        return register
    }

    @Test
    fun registerOpensLoginAndRefusesATakenMobile() {
        // Always ten digits starting with 7: a remainder of 123456 gives 7000123456. It changes
        // between runs, so the first registration is new even on a server still running from an
        // earlier run.
        val mobile = "7" + (System.currentTimeMillis() % 1000000000).toString().padStart(9, '0')
        val register = register(mobile)
        waitFor { shadowOf(register).peekNextStartedActivity() != null }
        assertEquals("Registered Test User, please log in", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, started(register))

        val again = register(mobile)
        waitFor { ShadowToast.getTextOfLatestToast() == "Mobile $mobile is already registered" }
        assertNull(started(again))
        // Calls the callback directly with a non-JSON answer to reach the fallback message without
        // the server.
        again.onAPICallCompleteListner(null, "REGISTER_USER", "Bad Gateway")
        assertEquals("Registration failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginChecksItsFieldsAndSavesTheServersUser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val mobile = login.findViewById<EditText>(R.id.etLoginMobile)
        // With both fields empty, the mobile error comes first.
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        assertEquals("Please Enter Valid Mobile", mobile.error.toString())
        mobile.setText("9876543210")
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        assertEquals("Please Enter Valid Password", login.findViewById<EditText>(R.id.etLoginPassword).error.toString())

        login.findViewById<EditText>(R.id.etLoginPassword).setText("wrong")
        val connectivity = login.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // With no active network, isNetworkAvailable is false, so the click toasts without sending
        // a request; the saved network is restored for the clicks that follow.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast())
        shadowOf(connectivity).setActiveNetworkInfo(online)
        login.findViewById<View>(R.id.cvLoginBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong mobile or password" }
        assertNull(started(login))

        // logIn reuses this activity and overwrites the wrong password with the right one.
        assertTrue(logIn(login) is MainActivity)
        assertTrue(AppPrefs.getBooleanPref("isLogin", login))
        assertEquals("1", Gson().fromJson(AppPrefs.getStringPref("userModel", login), UserModel::class.java).cus_id)

        login.findViewById<View>(R.id.tvRegister).performClick()
        assertEquals(RegisterActivity::class.java.name, started(login))
    }
}
