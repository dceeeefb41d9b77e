/*
 * Robolectric tests of how the app starts: splash routing, theme choice, fingerprint unlock and
 * the two controls on the home screen.
 */
package com.obrirel.pocketpro

import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.obrirel.pocketpro.activities_auth.*
import com.obrirel.pocketpro.activities_fundtransfers.FundTransferActivity
import com.obrirel.pocketpro.activity_main.MainActivity
import com.obrirel.pocketpro.utils.AppPrefs

import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun server() = startServer()

    @Test
    fun splashRoutesByThePrefsAfterOneSecond() {
        for ((prefs, target) in listOf(
            Pair(false, false) to ThemesActitvity::class.java,
            Pair(true, false) to MainActivity::class.java,
            Pair(true, true) to FingerPrintActivity::class.java
        )) {
            AppPrefs.putBooleanPref("isLogin", prefs.first, RuntimeEnvironment.getApplication())
            AppPrefs.putBooleanPref("setFingerPrint", prefs.second, RuntimeEnvironment.getApplication())
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            // Nothing may start during setup; only advancing the main looper's clock by one second
            // triggers the route.
            assertNull(shadowOf(splash).peekNextStartedActivity())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(target.name, started(splash))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun applySavesTheShownPageAndLoginShowsIt() {
        // The same ids in the same order as in the adapter, so page n must show backgrounds[n].
        val backgrounds = listOf(R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6)
        backgrounds.forEachIndexed { page, background ->
            val themes = Robolectric.buildActivity(ThemesActitvity::class.java).setup().get()
            val pager = themes.findViewById<ViewPager>(R.id.viewPage)
            pager.currentItem = page
            // Asks the adapter for that page's view directly, to read which drawable it shows.
            val shown = pager.adapter!!.instantiateItem(pager, page) as ImageView
            assertEquals(background, shadowOf(shown.drawable).createdFromResId)
            themes.findViewById<View>(R.id.cvApplyThemeBtn).performClick()
            assertEquals(background, AppPrefs.getIntPref("theme", themes))
            // The login screen that the apply button opens, and the register screen that login
            // links to, must both draw the saved theme.
            val login = next(themes)
            assertEquals(background, shadowOf(login.findViewById<View>(R.id.rl_main).background).createdFromResId)
            login.findViewById<View>(R.id.tvRegister).performClick()
            assertEquals(background, shadowOf(next(login).findViewById<View>(R.id.rl_main).background).createdFromResId)
        }
    }

    @Test
    fun fingerprintFailureStaysAndSuccessOpensHome() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java)
        // Reports hardware and one enrolled fingerprint, so the activity gets past its early
        // return and starts authenticating.
        val sensor = Shadow.extract<ShadowFingerprintManager>(manager)
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        val activity = Robolectric.buildActivity(FingerPrintActivity::class.java).setup().get()

        // A failed match must only change the status text and keep the screen open.
        sensor.authenticationFails()
        assertEquals("Fingerprint not recognised, try again", activity.findViewById<TextView>(R.id.tvFingerStatus).text.toString())
        assertFalse(activity.isFinishing)

        sensor.authenticationSucceeds()
        assertEquals(MainActivity::class.java.name, started(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeSetsFingerprintUnlockAndOpensFundTransfer() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click flips the box from the unsaved default of false to true, which the listener
        // saves.
        home.findViewById<View>(R.id.cbFingerPrint).performClick()
        assertTrue(AppPrefs.getBooleanPref("setFingerPrint", home))
        home.findViewById<View>(R.id.btnFundTransfer).performClick()
        assertEquals(FundTransferActivity::class.java.name, started(home))
    }
}
