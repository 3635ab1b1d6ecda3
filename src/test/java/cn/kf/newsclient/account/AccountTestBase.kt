package cn.kf.newsclient.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Helpers of the account tests: the settings MainActivity stores at start, screens, typing, tapping, toasts, members. */
abstract class AccountTestBase : AppTestBase() {
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var lastTap = 0L
    private var toastMark = 0

    /** What MainActivity stores at start: the password key and the site config (agreement URLs). */
    @Before
    fun appStarted() {
        SPUtils.userInfo = ""
        runBlocking {
            SPUtils.setEncroptInfo(Gson().toJson(NetClient.api.initLogin(mapOf("siteID" to "1")).data))
            val config = NetClient.api.configInfo().data!!
            SPUtils.siteId = config.siteId.value
            SPUtils.userAgreement = config.agreement.value
            SPUtils.privacyPolicy = config.privacyPolicy.value
            SPUtils.destroyPolicy = config.destroyPolicy.value
        }
    }

    @After
    fun closeScreens() {
        screens.filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get()

    /** Opens the screen the app started last, which must be [cls]. */
    fun <A : Activity> follow(cls: Class<A>): A {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    /** Waits until the screen closes itself, then ends it as the system does. */
    fun Activity.waitClosed() {
        waitUntil("${javaClass.simpleName} closes") { isFinishing }
        screens.first { it.get() === this }.pause().stop().destroy()
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Taps a view, no sooner than the app's 300 ms tap throttle allows. */
    fun Activity.tap(id: Int) {
        settle(maxOf(0, lastTap + 320 - System.currentTimeMillis()))
        toastMark = toasts().size
        findViewById<View>(id).performClick()
        lastTap = System.currentTimeMillis()
        settle(30)
    }

    /** Touches a view as a finger does, so a view made unclickable ignores it. The click runs in the settle, after any queued frame, so the throttle counts from there. */
    fun Activity.press(id: Int) {
        settle(maxOf(0, lastTap + 320 - System.currentTimeMillis()))
        toastMark = toasts().size
        val view = findViewById<View>(id)
        touch(view)
        settle(30)
        lastTap = System.currentTimeMillis()
    }

    /** Waits for the screen's image captcha and types its code. */
    fun Activity.typeCaptcha() {
        waitUntil("captcha") { findViewById<ImageView>(R.id.ivGetCodeVerify).drawable != null }
        type(R.id.etCodeVerify, server.lastCaptcha())
    }

    fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { visibleTexts(it.view!!).joinToString() }

    /** Waits for a toast with [text] shown since the last tap. */
    fun waitToast(text: String) = try {
        waitUntil("toast '$text'") { text in toasts().drop(toastMark) }
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; shown: ${toasts()}")
    }

    fun newMobile() = "139" + (System.nanoTime() / 1000 % 100_000_000).toString().padStart(8, '0')

    /** A member registered with a mobile and password on the server; returns the mobile. */
    fun mobileMember(password: String = "secret123"): String {
        val mobile = newMobile()
        post("/front/front/mobileSMS/send", "mobile" to mobile, "actionType" to "reg")
        post("/front/front/member/register/mobile", "mobile" to mobile, "password" to password, "code" to server.lastCode(mobile))
        return mobile
    }

    /** A member made by a mobile-code login (no password yet), stored as the logged-in user. */
    fun codeMember(): JsonObject {
        val mobile = newMobile()
        post("/front/front/mobileSMS/send", "mobile" to mobile, "actionType" to "login")
        val user = post("/front/front/member/login/mobile", "mobile" to mobile, "code" to server.lastCode(mobile)).getAsJsonObject("data")
        SPUtils.userInfo = Gson().toJson(user)
        return user
    }

    /** A member registered with an e-mail and password on the server; returns the e-mail. */
    fun emailMember(password: String = "secret123"): String {
        val email = "e${System.nanoTime() / 1000 % 100_000_000}@example.org"
        post("/front/front/emailSMS", "email" to email, "actionType" to "reg")
        post("/front/front/member/register/email", "email" to email, "password" to password, "code" to server.lastCode(email))
        return email
    }

    fun canLogin(account: String, password: String): Boolean {
        val body = FormBody.Builder().add("userName", account).add("password", password).build()
        val response = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "/front/front/member/login").post(body).build()).execute()
        return Gson().fromJson(response.body()!!.string(), JsonObject::class.java).get("status").asString == "1"
    }
}
