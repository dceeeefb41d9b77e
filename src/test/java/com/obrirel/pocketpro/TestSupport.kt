package com.obrirel.pocketpro

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText

import com.obrirel.pocketpro.activities_auth.LoginActivity

import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.io.IOException
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/** Starts the API server replacement in stubs/ unless one already listens on its port. */
fun startServer() {
    if (listening()) return
    val process = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java").inheritIO().start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val end = System.currentTimeMillis() + 60000
    while (!listening()) {
        check(process.isAlive && System.currentTimeMillis() < end) { "the API server replacement did not start" }
        Thread.sleep(100)
    }
}

private fun listening() = try {
    Socket("localhost", 8080).close()
    true
} catch (e: IOException) {
    false
}

fun post(endpoint: String, body: String): JSONObject {
    val connection = URL("http://localhost:8080/$endpoint").openConnection() as HttpURLConnection
    connection.doOutput = true
    connection.outputStream.use { it.write(body.toByteArray()) }
    return JSONObject(connection.inputStream.bufferedReader().readText())
}

/** Runs the main looper until the app's background calls bring about the condition. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

/** Creates the activity that [from] started, as the system would. */
@Suppress("UNCHECKED_CAST")
fun next(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** Logs in with the seeded distributor and returns the screen that log in opens. */
fun logIn(login: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()): Activity {
    login.findViewById<EditText>(R.id.etLoginMobile).setText("9876543210")
    login.findViewById<EditText>(R.id.etLoginPassword).setText("secret123")
    login.findViewById<View>(R.id.cvLoginBtn).performClick()
    waitFor { shadowOf(login).peekNextStartedActivity() != null }
    return next(login)
}
