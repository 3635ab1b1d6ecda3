package cn.kf.newsclient.read

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.activity.ArticleDetailActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.module.voice.VoicePlayerManager
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.core.BasePopupView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** Reading content: article, photo set, image pager, web link, catalog and topic pages, comments and shares. */
class ReadTest : AppTestBase() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var lastTap = 0L

    @Before
    fun loggedOut() {
        SPUtils.userInfo = ""
    }

    @After
    fun closeScreens() {
        screens.reversed().filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun get(path: String): JsonObject = Gson().fromJson(OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl + path).header("token", SPUtils.getUserToken()).build()).execute().body()!!.string(), JsonObject::class.java)

    /** The seed item [id] as lists show it, opened the way every list opens it. */
    private fun open(id: Int): Activity {
        val item = get("/front/front/push/contents?ids=$id").getAsJsonArray("data")[0].asJsonObject
        fun s(k: String) = item.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
        val host = launch(Intent(app, Activity::class.java))
        NewsJumpUtil.jumpTo(host, s("contentType"), s("jsonLink"), s("url"), s("contributeUID"), s("title"), s("summary"), s("logoFile"), s("alias"))
        return next()
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()
    }

    /** Opens the screen the app started last. */
    private fun next(): Activity = launch(shadowOf(app).nextStartedActivity!!)

    private fun startedNext(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** Taps no sooner than the app's 300 ms tap throttle allows. */
    private fun tap(v: View) {
        settle(maxOf(0, lastTap + 320 - System.currentTimeMillis()))
        v.performClick()
        lastTap = System.currentTimeMillis()
        settle(30)
    }

    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))

    private fun Activity.shows(text: String) = waitUntil("'$text' on ${javaClass.simpleName}") { visibleTexts(this).any { it.contains(text) } }

    /** The popup on top of the screen. */
    private fun Activity.popup(): BasePopupView? =
        findViewById<ViewGroup>(android.R.id.content).let { root -> (0 until root.childCount).map { root.getChildAt(it) }.lastOrNull { it is BasePopupView } as BasePopupView? }

    /** Types [text] into the comment popup and sends it. */
    private fun Activity.writeComment(text: String) {
        val pop = popup()!!
        pop.findViewById<EditText>(R.id.et_comment).setText(text)
        tap(pop.findViewById<View>(R.id.btn_finish))
    }

    private fun lastToast(): String = ShadowToast.getLatestToast()?.view?.let { visibleTexts(it).joinToString() } ?: ""

    private fun str(id: Int) = app.getString(id)

    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun member(): JsonObject = get("/front/front/member/info").getAsJsonObject("data")

    @Test
    fun articleReadCommentLikeCollectFollowShareAndReadAloud() {
        loginNewMember()
        SPUtils.setFontSize(2)
        val a = open(1014)
        a.shows("城区：社区食堂开门迎客")
        a.shows("城区融媒")
        val web = a.findViewById<WebView>(R.id.webView)
        assertEquals(120, web.settings.textZoom)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("城区首家社区食堂开业"))

        a.tap(R.id.tvComment)
        a.writeComment("食堂的菜很好吃")
        a.shows("食堂的菜很好吃")
        val comment = a.findViewById<RecyclerView>(R.id.rvComment).findViewById<View>(R.id.txtReply)
        tap(comment)
        a.writeComment("同意")
        waitUntil("reply toast") { lastToast() == str(R.string.reply_success) }

        a.tap(R.id.ivLike)
        waitUntil("like") { member().getAsJsonObject("collectData").get("likeCount").asInt == 1 }
        a.tap(R.id.ivCollect)
        waitUntil("collect") { member().getAsJsonObject("collectData").get("favoriteCount").asInt == 1 }
        a.tap(R.id.ivCollect)
        waitUntil("un-collect") { member().getAsJsonObject("collectData").get("favoriteCount").asInt == 0 }

        a.tap(R.id.txtSubscribe)
        waitUntil("follow") { get("/front/front/attention?type=attention").getAsJsonObject("data").getAsJsonArray("data").size() == 1 }

        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtWX))
        waitUntil("share answer") { lastToast() == str(R.string.share_uninstall_wx_client) }

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        a.tap(R.id.ivVoice)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        settle(50)
        assertTrue(VoicePlayerManager.isPlaying)
        assertTrue(tts.lastSpokenText.startsWith("城区：社区食堂开门迎客"))
    }
}
