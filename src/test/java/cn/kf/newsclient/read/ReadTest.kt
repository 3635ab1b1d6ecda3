/*
 * Drives the app's reading screens end to end under Robolectric against a test server, checking
 * both what each screen shows and what the server recorded. Each test opens a seeded item through
 * open, which fetches the item from the server and hands its fields to NewsJumpUtil the way a list
 * would, then launches whichever screen that call started. Interaction goes through tap, which
 * spaces taps past the app's tap throttle, and popup, which finds the topmost popup view. Results
 * are read from visible text, toasts, the clipboard and server JSON fetched with get. Every
 * launched controller is kept in screens so teardown can destroy it, and the @Before hook clears
 * the stored user so each test starts logged out.
 */
package cn.kf.newsclient.read

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.comment.ArticleReplyAdapter
import cn.kf.newsclient.module.news.activity.PayActivity
import cn.kf.newsclient.module.news.activity.js.AndroidLoginInterface
import cn.kf.newsclient.module.news.fragment.LocalNewsFragment
import cn.kf.newsclient.module.news.view.JsRelation
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.widget.pop.BottomCommentListPop
import cn.kf.newsclient.widget.pop.BottomReplyListPop
import cn.kf.newsclient.widget.pop.BottomSharePopup
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.core.BasePopupView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    /**
     * A getter rather than a stored value, so each use asks ApplicationProvider for the
     * application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Every controller that launch builds, in launch order, so closeScreens can tear down whatever
     * a test left open.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /**
     * Time of the previous tap in wall-clock milliseconds; at 0 the first tap's wait works out
     * negative and is clamped to no wait.
     */
    private var lastTap = 0L

    /**
     * Clearing the stored user info means screens and the page bridge see no logged-in user until
     * a test calls loginNewMember.
     */
    @Before
    fun loggedOut() {
        SPUtils.userInfo = ""
    }

    @After
    fun closeScreens() {
        // Tears down newest first and skips activities already destroyed, for example by finish or
        // recreate; runCatching keeps one failing teardown from stopping the rest.
        screens.reversed().filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * A blocking call that sends whatever token SPUtils holds, so server checks reflect the
     * logged-in test member; a response with no body fails on the non-null assertion.
     */
    private fun get(path: String): JsonObject = Gson().fromJson(OkHttpClient().newCall(Request.Builder()
        .url(server.baseUrl + path).header("token", SPUtils.getUserToken()).build()).execute().body()!!.string(), JsonObject::class.java)

    /** The seed item [id] as lists show it, opened the way every list opens it. */
    private fun open(id: Int): Activity {
        // Takes the first element of the data array, so a missing id fails here rather than later
        // on the screen.
        val item = get("/front/front/push/contents?ids=$id").getAsJsonArray("data")[0].asJsonObject
        // Missing keys and JSON nulls both become "", so jumpTo always gets non-null strings.
        fun s(k: String) = item.get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
        // A bare Activity is enough as host because jumpTo only needs something to start the next
        // screen from.
        val host = launch(Intent(app, Activity::class.java))
        NewsJumpUtil.jumpTo(host, s("contentType"), s("jsonLink"), s("url"), s("contributeUID"), s("title"), s("summary"), s("logoFile"), s("alias"))
        // jumpTo only queues a start intent, so the screen itself is launched here from that
        // intent.
        return next()
    }

    /**
     * The intent must name its target explicitly, because the class is loaded from
     * component.className and a null component fails on the non-null assertion.
     */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() moves the activity through create, start and resume so views exist before the
        // test reads them; the controller is recorded first so teardown still finds it.
        return Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()
    }

    /** Opens the screen the app started last. */
    private fun next(): Activity = launch(shadowOf(app).nextStartedActivity!!)

    /**
     * Pops the next started intent from the queue, so two calls in a row see different starts, and
     * returns null when nothing was started.
     */
    private fun startedNext(): String? = shadowOf(app).nextStartedActivity?.component?.className

    /** Taps no sooner than the app's 300 ms tap throttle allows. */
    private fun tap(v: View) {
        // Asserting visibility first stops a test from clicking a view that a user could not
        // reach.
        assertTrue("tapped view is shown", v.isShown)
        // Waits out the rest of a 320 ms gap, 20 ms over the throttle: a last tap at t=1000 and
        // now at t=1100 waits 220 ms, and a gap already past 320 waits 0.
        settle(maxOf(0, lastTap + 320 - System.currentTimeMillis()))
        v.performClick()
        lastTap = System.currentTimeMillis()
        // A short settle lets handlers posted by the click run before the caller checks results.
        settle(30)
    }

    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))

    /**
     * Matches by substring, so a caption such as "[1/3] " followed by a title also passes a check
     * for the title alone.
     */
    private fun Activity.shows(text: String) = waitUntil("'$text' on ${javaClass.simpleName}") { visibleTexts(this).any { it.contains(text) } }

    /** The popup on top of the screen. */
    private fun Activity.popup(): BasePopupView? =
        findViewById<ViewGroup>(android.R.id.content).let { root -> (0 until root.childCount).map { root.getChildAt(it) }.lastOrNull { it is BasePopupView } as BasePopupView? }

    /** Types [text] into the comment popup and sends it. */
    private fun Activity.writeComment(text: String) {
        // Assumes the comment input is the topmost popup, which is why callers open it with a tap
        // just before.
        val pop = popup()!!
        pop.findViewById<EditText>(R.id.et_comment).setText(text)
        tap(pop.findViewById<View>(R.id.btn_finish))
    }

    /**
     * Joins every visible text in the latest toast's view with ", " and returns "" when there is
     * no toast, so tests compare against "" to mean that no message appeared.
     */
    private fun lastToast(): String = ShadowToast.getLatestToast()?.view?.let { visibleTexts(it).joinToString() } ?: ""

    private fun str(id: Int) = app.getString(id)

    /**
     * Text of the first clip item, or null when the clipboard is empty.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Server-side member data; collectData carries the like and favorite counters the tests poll.
     */
    private fun member(): JsonObject = get("/front/front/member/info").getAsJsonObject("data")

    @Test
    fun articleReadCommentLikeCollectFollowShareAndReadAloud() {
        loginNewMember()
        // The page expects font setting 2 to show up as a WebView text zoom of 120.
        SPUtils.setFontSize(2)
        val a = open(1014)
        a.shows("城区：社区食堂开门迎客")
        a.shows("城区融媒")
        val web = a.findViewById<WebView>(R.id.webView)
        assertEquals(120, web.settings.textZoom)
        // Article bodies go in through loadDataWithBaseURL, so the HTML is checked there rather
        // than as a loaded URL.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("城区首家社区食堂开业"))

        a.tap(R.id.tvComment)
        a.writeComment("食堂的菜很好吃")
        a.shows("食堂的菜很好吃")
        // findViewById returns the first matching view in tree order, so this is the reply button
        // of the top comment.
        val comment = a.findViewById<RecyclerView>(R.id.rvComment).findViewById<View>(R.id.txtReply)
        tap(comment)
        a.writeComment("同意")
        waitUntil("reply toast") { lastToast() == str(R.string.reply_success) }

        a.tap(R.id.ivLike)
        // Counters are read from the server, so a passing check means the like was actually stored
        // and not only drawn.
        waitUntil("like") { member().getAsJsonObject("collectData").get("likeCount").asInt == 1 }
        a.tap(R.id.ivCollect)
        waitUntil("collect") { member().getAsJsonObject("collectData").get("favoriteCount").asInt == 1 }
        // A second tap on collect toggles it off, which the counter falling back to 0 confirms.
        a.tap(R.id.ivCollect)
        waitUntil("un-collect") { member().getAsJsonObject("collectData").get("favoriteCount").asInt == 0 }

        a.tap(R.id.txtSubscribe)
        waitUntil("follow") { get("/front/front/attention?type=attention").getAsJsonObject("data").getAsJsonArray("data").size() == 1 }
        a.shows("已关注")

        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtWX))
        // With the messaging client absent, sharing ends in the not-installed toast.
        waitUntil("share answer") { lastToast() == str(R.string.share_uninstall_wx_client) }
        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtLink))
        // The copy-link target puts base URL plus "/html/<id>.html" on the clipboard, here for
        // item 1014.
        assertEquals(server.baseUrl + "/html/1014.html", clip())

        // Storage permissions are granted first so the voice button does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        a.tap(R.id.ivVoice)
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The init callback is driven by hand with SUCCESS so speaking can start; the poll then
        // looks for an utterance that begins with the body text.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        waitUntil("read aloud") { tts.spokenTextList.any { it.startsWith("城区首家社区食堂开业") } }
    }

    @Test
    fun photoSetAndImagePager() {
        loginNewMember()
        val a = open(1003)
        a.shows("[1/3] 老街的清晨")
        a.shows("民生服务站")
        // Opening the item also records a browse entry, and the newest record is expected first in
        // the list.
        waitUntil("browse record") { get("/front/front/member/browse/record").getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asInt == 1003 }
        a.tap(R.id.txtSubscribe)
        a.shows("已关注")

        a.tap(R.id.tvComment)
        a.writeComment("雨后真美")
        waitUntil("comment count") { a.findViewById<TextView>(R.id.tvBottomCommentNum).text == "1" }
        a.tap(R.id.ivLike)
        waitUntil("like count") { a.findViewById<TextView>(R.id.tvBottomLikeNum).text == "1" }
        a.tap(R.id.ivCollect)
        // Both the toast and the server counter must agree before the step counts as done.
        waitUntil("collected") { lastToast() == "收藏成功!" && member().getAsJsonObject("collectData").get("favoriteCount").asInt == 1 }
        a.tap(R.id.ivCollect)
        waitUntil("un-collected") { lastToast() == "取消成功!" && member().getAsJsonObject("collectData").get("favoriteCount").asInt == 0 }

        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtLink))
        assertEquals(server.baseUrl + "/html/1003.html", clip())
        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtBoard))
        // Poster files saved before this share are counted so that the later check can expect
        // exactly one new share_ file.
        val saved = File(Constant.APP_DATA_PATH).listFiles()?.count { it.name.startsWith("share_") } ?: 0
        tap(a.popup()!!.findViewById<View>(R.id.txtWX))
        // Sharing the poster closes the popup as well as showing the not-installed toast.
        waitUntil("poster shared") { lastToast() == str(R.string.share_uninstall_wx_client) && a.popup() == null }
        assertEquals(saved + 1, File(Constant.APP_DATA_PATH).listFiles()!!.count { it.name.startsWith("share_") })

        // an image tapped in an article body opens the pager at that image
        val article = open(1014)
        article.shows("城区：社区食堂开门迎客")
        // The page bridge is fetched under the name the page script uses, "nativeAndJs".
        val js = shadowOf(article.findViewById<WebView>(R.id.webView)).getJavascriptInterface("nativeAndJs") as JsRelation
        val images = listOf("a", "b").map { server.baseUrl + "/img/c1014$it.png" }
        // The image list is passed as one string of URLs joined by ";" with a trailing ";".
        js.getImgArray(images.joinToString(";") + ";")
        // Opening the second of two images starts the pager at "2/2".
        js.openImg(images[1])
        val pager = next()
        pager.shows("2/2")
        pager.findViewById<ViewPager>(R.id.vp_pics).currentItem = 0
        pager.shows("1/2")
        // Each pager fragment carries its URL in the imgUrl argument, which is how the first
        // image's view is found.
        val photo = (pager as FragmentActivity).supportFragmentManager.fragments.first { it.arguments?.getString("imgUrl") == images[0] }.requireView()
        val at = photo.width / 2f to photo.height / 2f
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.first, at.second, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.first, at.second, 0))
        // The main looper is idled 500 ms so that tap handling posted with a delay runs before the
        // finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(pager.isFinishing)
    }

    @Test
    fun webLinkBridgeFileChooserAndShare() {
        val link = server.baseUrl + "/html/1009.html"
        val a = open(1009)
        a.shows("H5：一图读懂政府工作报告")
        val web = a.findViewById<WebView>(R.id.webView)
        // A web link loads its URL directly rather than through HTML data.
        assertEquals(link, shadowOf(web).lastLoadedUrl)

        a.tap(R.id.ivRight)
        tap(a.popup()!!.findViewById<View>(R.id.txtLink))
        assertEquals(link, clip())
        assertEquals(str(R.string.copy_link_notice), lastToast())

        // what the page may ask of the app
        val page = shadowOf(web).getJavascriptInterface("android") as AndroidLoginInterface
        // False here because the @Before hook cleared the stored user.
        assertFalse(page.isLogin())
        page.login()
        settle()
        assertEquals(LoginActivity::class.java.name, startedNext())
        val user = loginNewMember()
        assertTrue(page.isLogin())
        assertEquals(user.get("access_token").asString, page.getToken())
        // After setShare, the toolbar share uses the page's data, and the share target answers
        // with the not-installed toast.
        page.setShare("""{"title":"报告","url":"$link"}""")
        settle()
        a.tap(R.id.ivRight)
        tap(a.popup()!!.findViewById<View>(R.id.txtWX))
        assertEquals(str(R.string.share_uninstall_wx_client), lastToast())
        page.share("""{"title":"报告","url":"$link"}""")
        settle()
        assertTrue(a.popup() is BottomSharePopup)
        // pay starts PayActivity with the order number passed as an extra.
        page.pay("NO1001", "[]", "WX")
        settle()
        assertEquals("NO1001", shadowOf(app).nextStartedActivity.getStringExtra(PayActivity.ORDER_NO))
        // a page of another site that the user goes on to gets no login
        web.loadUrl("https://www.other-site.example/page.html")
        // Once the WebView navigates to another site, the bridge returns "" for both the token and
        // the user info.
        assertEquals("" to "", page.getToken() to page.getUserInfo())

        // the page's file input opens the gallery and gets back what was picked
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        var picked: Array<Uri>? = null
        // The chooser callback stores whatever URIs the app hands back, so picked stays null if
        // nothing is returned.
        shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, null)
        val gallery = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, gallery.intent.component!!.className)
        // The gallery's result carries one picked image, which should come back as exactly one
        // URI.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { id = 7; mimeType = "image/jpeg" })))
        assertEquals(1, picked!!.size)

        // close() from the page finishes the screen that hosts it.
        page.close()
        settle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun commentRefusedForAnEndedSessionIsNotCountedAndAsksForLogin() {
        val token = loginNewMember().get("access_token").asString
        val a = open(1014)
        a.shows("城区：社区食堂开门迎客")
        val count = a.findViewById<TextView>(R.id.tvCommentNum).text.toString()
        // Ending the session on the server makes the comment request fail as it would for a user
        // signed in elsewhere.
        server.signInElsewhere(token)
        a.tap(R.id.tvComment)
        a.writeComment("没发出去的评论")
        waitUntil("login asked") { startedNext() == LoginActivity::class.java.name }
        // The comment count text is unchanged, so the refused comment was never added to it.
        assertEquals(count, a.findViewById<TextView>(R.id.tvCommentNum).text.toString())
    }

    @Test
    fun catalogAndTopicPages() {
        val catalog = open(1013)
        catalog.shows("郊县：草莓采摘季到来")
        assertEquals("县区", catalog.findViewById<TextView>(R.id.tvTitle).text)
        // A catalog item is shown by hosting LocalNewsFragment in fContainer.
        assertTrue((catalog as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fContainer) is LocalNewsFragment)

        val topic = open(1012)
        topic.shows("乡村振兴报道合集。")
        topic.shows("产业")
        topic.shows("本地：公交新增三条夜班线路")
        // The topic page's share lives in the toolbar menu, so it is triggered through the menu
        // rather than with tap.
        topic.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_share, 0)
        tap(topic.popup()!!.findViewById<View>(R.id.txtLink))
        assertEquals(server.baseUrl + "/html/1012.html", clip())

        // a topic link inside a web page opens in the app
        val page = open(1009)
        val web = page.findViewById<WebView>(R.id.webView)
        // Returning true means the WebView does not load the topic link itself; the app starts its
        // own topic screen instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.baseUrl + "/blxjz/qk/1012"))
        val inner = next()
        inner.shows("城区：社区食堂开门迎客")
        assertEquals("专题：乡村振兴在行动", inner.findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun topicPageTurnedShowsItsListOnce() {
        val page = open(1009)
        val web = page.findViewById<WebView>(R.id.webView)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, server.baseUrl + "/blxjz/qk/1012")
        next().shows("城区：社区食堂开门迎客")
        // screens.last() is the topic screen added by next(); recreate stands in for a
        // configuration change such as rotation.
        val turned = screens.last().recreate().get()
        turned.shows("城区：社区食堂开门迎客")
        settle()
        // The title must appear exactly once, so rebuilding the screen may not add the list a
        // second time.
        assertEquals(1, visibleTexts(turned).count { it == "城区：社区食堂开门迎客" })
    }

    @Test
    fun commentListAndReplyThread() {
        val a = open(1018)
        a.shows("图集：五一假期旅游热")
        a.tap(R.id.rlComment)
        val list = a.popup() as BottomCommentListPop
        tap(list.findViewById<View>(R.id.tvComment))
        // Logged out, the list's comment button opens login instead of the input.
        assertEquals(LoginActivity::class.java.name, startedNext())

        val token = loginNewMember().get("access_token").asString
        tap(list.findViewById<View>(R.id.tvComment))
        a.writeComment("景区人真多")
        waitUntil("comment listed") { visibleTexts(list).contains("景区人真多") }
        tap(list.findViewById<View>(R.id.txtReply))
        a.writeComment("错峰出行")
        waitUntil("reply listed") { visibleTexts(list).contains("错峰出行") }

        val id = get("/front/front/kf/comments?contentID=1018").getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asString
        // Three more replies are posted through the API under the first comment, giving 1 + 3 = 4,
        // the count the "more replies" row should show.
        for (i in 1..3) post("/front/front/comments", "token" to token, "ContentID" to "1018", "CmntContent" to "回复$i", "ParentID" to id)
        tap(list.findViewById<View>(R.id.ivBack))
        a.tap(R.id.rlComment)
        val all = a.popup()!!
        waitUntil("more replies") { visibleTexts(all).contains("查看全部4条回复") }
        tap(all.findViewById<View>(R.id.txtMore))
        val thread = a.popup() as BottomReplyListPop
        waitUntil("thread") { visibleTexts(thread).containsAll(listOf("回复3", "回复2")) }
        tap(thread.findViewById<View>(R.id.tvComment))
        a.writeComment("谢谢提醒")
        waitUntil("thread reply") { visibleTexts(thread).contains("谢谢提醒") }
        // 1 comment + 1 UI reply + 3 API replies + 1 thread reply = 6 in totalWithReplyCount.
        assertEquals(6, get("/front/front/kf/comments?contentID=1018").getAsJsonObject("data").get("totalWithReplyCount").asInt)
    }

    @Test
    fun longReplyThreadLoadsItsNextPageAndAFailedReplyLeavesNoTrace() {
        val token = loginNewMember().get("access_token").asString
        post("/front/front/comments", "token" to token, "ContentID" to "1018", "CmntContent" to "先到先得")
        val id = get("/front/front/kf/comments?contentID=1018").getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asString
        // 21 replies under one comment are one more than the 20 the thread's first page holds.
        for (i in 1..21) post("/front/front/comments", "token" to token, "ContentID" to "1018", "CmntContent" to "第${i}楼", "ParentID" to id)
        val a = open(1018)
        a.shows("图集：五一假期旅游热")
        a.tap(R.id.rlComment)
        waitUntil("replies") { visibleTexts(a.popup()!!).contains("查看全部21条回复") }
        tap(a.popup()!!.findViewById<View>(R.id.txtMore))
        val thread = a.popup() as BottomReplyListPop
        val rows = thread.findViewById<RecyclerView>(R.id.recycle)
        val replies = rows.adapter as ArticleReplyAdapter
        waitUntil("first page of the thread") { replies.data.size == 20 }
        rows.scrollToPosition(replies.itemCount - 1)
        // Each poll idles the looper 50 ms so the load-more step triggered by scrolling can run.
        waitUntil("next page of the thread") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); replies.data.size == 21 }
        // Replies are listed newest first, so the order runs from 21 down to 1.
        assertEquals((21 downTo 1).map { "第${it}楼" }, replies.data.map { it.content })

        tap(thread.findViewById<View>(R.id.ivBack))
        a.tap(R.id.rlComment)
        val list = a.popup() as BottomCommentListPop
        waitUntil("comments") { visibleTexts(list).contains("先到先得") }
        // With the network off, the reply fails; the later fresh comment proves the list reloaded
        // without it.
        offline()
        tap(list.findViewById<View>(R.id.txtReply))
        a.writeComment("稍等")
        settle(500)
        online()
        tap(list.findViewById<View>(R.id.tvComment))
        a.writeComment("排队很快")
        waitUntil("new comment listed") { visibleTexts(list).contains("排队很快") }
        assertFalse(visibleTexts(list).contains("稍等"))
    }

    @Test
    fun sharePopupsAnswerPerPlatform() {
        val a = open(1001)
        a.shows("市区新建三座城市公园")
        val wx = str(R.string.share_uninstall_wx_client)
        val qq = str(R.string.share_uninstall_qq_client)
        // Each target should close the popup; targets whose app is missing show their
        // not-installed toast, and txtSina shows none.
        for ((id, answer) in listOf(R.id.txtWX to wx, R.id.txtWment to wx, R.id.txtQQ to qq, R.id.txtQzone to qq, R.id.txtSina to "")) {
            // The toast is reset each round so an earlier toast cannot satisfy this round's check.
            ShadowToast.reset()
            a.tap(R.id.ivShare)
            tap(a.popup()!!.findViewById<View>(id))
            assertEquals(null, a.popup())
            assertEquals(answer, lastToast())
        }
        a.tap(R.id.ivShare)
        tap(a.popup()!!.findViewById<View>(R.id.txtVote))
        // The txtVote target opens a screen with a fixed link passed as the "link" extra.
        assertEquals("https://www.news-portal.example/dblj/tsjb.shtml", shadowOf(app).nextStartedActivity.getStringExtra("link"))

        // the poster needs the QQ app for QQ and QZone
        val photos = open(1018)
        photos.shows("图集：五一假期旅游热")
        photos.tap(R.id.ivShare)
        tap(photos.popup()!!.findViewById<View>(R.id.txtBoard))
        val poster = photos.popup()!!
        tap(poster.findViewById<View>(R.id.txtQQ))
        assertEquals(str(R.string.share_uninstall_qq_client), lastToast())
        // A missing client leaves the poster popup open so the user can choose another target.
        assertTrue(poster.isShown)
        // Once the package it checks for is installed, txtQzone closes the popup without a toast.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        ShadowToast.reset()
        tap(poster.findViewById<View>(R.id.txtQzone))
        assertEquals(null, photos.popup())
        assertEquals("", lastToast())
    }

    @Test
    fun loggedOutActionsOpenLoginAndCommentInputIsChecked() {
        val article = open(1002)
        article.shows("全市春季招聘会本周六举行")
        val photos = open(1003)
        photos.shows("民生服务站")
        // Each action needing a user must open login and leave no popup behind.
        for ((screen, id) in listOf(article to R.id.ivLike, article to R.id.ivCollect, article to R.id.tvComment,
                photos to R.id.ivLike, photos to R.id.ivCollect, photos to R.id.tvComment, photos to R.id.txtSubscribe)) {
            screen.tap(id)
            assertEquals(LoginActivity::class.java.name, startedNext())
            assertEquals(null, screen.popup())
        }

        loginNewMember()
        article.tap(R.id.tvComment)
        val input = article.popup()!!
        // Empty input raises a toast and keeps the input popup open.
        article.writeComment("")
        assertEquals("请输入评论内容", lastToast())
        assertTrue(input.isShown)
        // 127 characters go in, and the field keeps 126, which is what the server should store.
        article.writeComment("长".repeat(127))
        waitUntil("comment stored, cut to the field's 126") {
            get("/front/front/kf/comments?contentID=1002").getAsJsonObject("data").getAsJsonArray("data")
                .any { it.asJsonObject.get("content").asString == "长".repeat(126) }
        }
    }
}
