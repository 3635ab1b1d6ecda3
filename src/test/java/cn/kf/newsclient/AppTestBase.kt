package cn.kf.newsclient

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.kf.newsclient.stubserver.NewsServer
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.RetrofitSourceManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: a fresh server stand-in for each test class on a free loopback port
 * (so that one class's users, comments and follows don't change another's), the app's server
 * setting pointed at it, and helpers to wait for what the app loads.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        lateinit var server: NewsServer
        private var serverClass: Class<*>? = null
    }

    @Before
    fun pointAppAtServer() {
        if (serverClass != javaClass) {
            if (serverClass != null) server.stop()
            server = NewsServer.start(0)
            serverClass = javaClass
        }
        System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, server.baseUrl)
    }

    /** Runs the main looper until [done] holds (requests finish on other threads). */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Lets pending requests and their callbacks run for a while. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Touches a view as a finger does, so a view made unclickable ignores it. */
    fun touch(view: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
    }

    /** Sends the app's requests to a closed port, as when the network is down, until [online]. */
    fun offline() = System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, "http://127.0.0.1:9")

    fun online() = System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, server.baseUrl)

    /** The texts a person would see on the activity's window. */
    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    fun visibleTexts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) } else emptyList()
        return own + children
    }

    /** Registers a new member on the server by e-mail and stores it as the logged-in user. */
    fun loginNewMember(password: String = "secret123"): JsonObject {
        val email = "m${System.nanoTime() % 100_000_000}@test.example"
        post("/front/front/emailSMS", "email" to email, "actionType" to "reg")
        val user = post("/front/front/member/register/email", "email" to email, "password" to password,
            "code" to server.lastCode(email)).getAsJsonObject("data")
        SPUtils.userInfo = Gson().toJson(user)
        return user
    }

    fun post(path: String, vararg fields: Pair<String, String?>): JsonObject {
        val body = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v ?: "") } }.build()
        val response = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path).post(body).build()).execute()
        val json = Gson().fromJson(response.body()!!.string(), JsonObject::class.java)
        assertTrue("$path failed: $json", json.get("status")?.asString == "1" || json.get("code")?.asString == "1")
        return json
    }
}
