package cn.kf.newsclient.read

import android.Manifest
import android.os.Looper
import android.view.MotionEvent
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
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.view.JsRelation
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.module.stat.activity.LoginActivity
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
import java.io.File
import java.time.Duration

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
        waitUntil("read aloud") { tts.spokenTextList.any { it.startsWith("城区：社区食堂开门迎客。城区首家社区食堂开业") } }
    }

    @Test
    fun photoSetAndImagePager() {
        loginNewMember()
        val a = open(1003)
        a.shows("[1/3] 老街的清晨")
        a.shows("民生服务站")
        waitUntil("browse record") { get("/front/front/member/browse/record").getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asInt == 1003 }
        a.tap(R.id.txtSubscribe)
        a.shows("已关注")

        a.tap(R.id.tvComment)
        a.writeComment("雨后真美")
        waitUntil("comment count") { a.findViewById<TextView>(R.id.tvBottomCommentNum).text == "1" }
        a.tap(R.id.ivLike)
        waitUntil("like count") { a.findViewById<TextView>(R.id.tvBottomLikeNum).text == "1" }
        a.tap(R.id.ivCollect)
        waitUntil("collected") { lastToast() == "收藏成功!" && member().getAsJsonObject("collectData").get("favoriteCount").asInt == 1 }
        a.tap(R.id.ivCollect)
        waitUntil("un-collected") { lastToast() == "取消成功!" && member().getAsJsonObject("collectData").get("favoriteCount").asInt == 0 }

        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtLink))
        assertEquals(server.baseUrl + "/html/1003.html", clip())
        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtBoard))
        val saved = File(Constant.APP_DATA_PATH).listFiles()?.size ?: 0
        tap(a.popup()!!.findViewById<View>(R.id.txtWX))
        waitUntil("poster shared") { lastToast() == str(R.string.share_uninstall_wx_client) && a.popup() == null }
        assertEquals(saved + 1, File(Constant.APP_DATA_PATH).listFiles()!!.count { it.name.startsWith("share_") })

        // an image tapped in an article body opens the pager at that image
        val article = open(1014)
        article.shows("城区：社区食堂开门迎客")
        val js = shadowOf(article.findViewById<WebView>(R.id.webView)).getJavascriptInterface("nativeAndJs") as JsRelation
        val images = listOf("a", "b").map { server.baseUrl + "/img/c1014$it.png" }
        js.getImgArray(images.joinToString(";") + ";")
        js.openImg(images[1])
        val pager = next()
        pager.shows("2/2")
        pager.findViewById<ViewPager>(R.id.vp_pics).currentItem = 0
        pager.shows("1/2")
        val photo = (pager as FragmentActivity).supportFragmentManager.fragments.first { it.isResumed || it.userVisibleHint }.requireView()
        val at = photo.width / 2f to photo.height / 2f
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.first, at.second, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.first, at.second, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(pager.isFinishing)
    }
}
