/*
 * Drives the personal-area activities under Robolectric against the server from AppTestBase. Each
 * test logs in a member when it needs one, opens screens through Robolectric controllers, taps
 * views by id or by their visible text, and checks both the screen and the server's JSON. Every
 * screen opened here is recorded and torn down after each test. Server state is seeded and read
 * with post and get, and get appends the stored member's token to the query. The picker tests
 * space out PictureSelector opens with a shared timestamp and hand the results back the way
 * PictureSelector returns them, and the paging tests advance the looper's clock so the refresh
 * footer can settle.
 */
package cn.kf.newsclient.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.mine.activity.*
import cn.kf.newsclient.module.mine.adapter.ExposureListAdapter
import cn.kf.newsclient.module.mine.fragment.NotifyCommentFragment
import cn.kf.newsclient.module.mine.fragment.NotifyFragment
import cn.kf.newsclient.module.mine.fragment.NotifyPushFragment
import cn.kf.newsclient.module.mine.fragment.NotifyReplyFragment
import cn.kf.newsclient.module.news.activity.ArticleDetailActivity
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.policy.activity.ReplyOnlineActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.download.FileDownloadManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.fenvoza.zvmodule.net.state.ViewState
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The "mine" screens: person centre, profile, settings, about, lists, notifications, tips, feedback, invite. */
class MineTest : AppTestBase() {

    /**
     * Kept in the companion so the pause between picker opens also spans tests, because JUnit runs
     * each test on a new instance of the class.
     */
    companion object {
        /** PictureSelector ignores a second open within 800 ms of the last (its DoubleUtils). */
        private var lastPick = 0L
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Path prefix of the server's front-end API, used by every get and post below.
     */
    private val F = "/front/front"

    /**
     * Holds every controller built by open, so closeScreens can take them all down even when a
     * test fails part way.
     */
    private val screens = ArrayList<ActivityController<*>>()

    /**
     * setup creates, starts and resumes the activity before the controller is recorded. Without an
     * intent, the class is started with a plain Intent.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).also { screens += it }.setup().get()

    /** Closes the screens, so none stays subscribed to the app's events in later tests. */
    @After
    fun closeScreens() = screens.forEach { runCatching { it.pause().stop().destroy() } }

    /** Follows the Intent the app started last, checking its screen. */
    private fun <A : Activity> follow(cls: Class<A>): A {
        // Taking the Intent consumes it, so each follow checks exactly one started screen and a
        // later follow sees the next one.
        val intent = shadowOf(app).nextStartedActivity
        // The component's class name must match, which is how the tests check where a tap led.
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    /**
     * Falls back to an empty string when no toast was shown, so an equality check fails with the
     * expected text rather than on a null.
     */
    private fun lastToast(): String = toasts().lastOrNull() ?: ""

    /**
     * Reads each toast's text from its message view, in the order the toasts were shown.
     */
    private fun toasts() = shadowOf(app).shownToasts.map { it.view.findViewById<TextView>(android.R.id.message).text.toString() }

    /**
     * performClick returns false when the view has no click listener, so the assert catches taps
     * that would do nothing.
     */
    private fun Activity.tap(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * Flattens a view tree depth-first with each parent before its children, so later entries were
     * added later in the tree.
     */
    private fun View.all(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    /** Taps the text a person sees (the last one drawn, so popups win), or its clickable parent. */
    private fun tapText(root: View, text: String) {
        // Idling first lets pending layout and popups attach before the search. A match needs the
        // exact text and isShown.
        shadowOf(Looper.getMainLooper()).idle()
        var v: View = root.all().filterIsInstance<TextView>().last { it.text.toString() == text && it.isShown }
        // Climbs to the nearest ancestor that has a click listener, for rows whose label is not
        // itself clickable.
        while (!v.hasOnClickListeners()) v = v.parent as View
        assertTrue(v.performClick())
    }

    private fun Activity.tapText(text: String) = tapText(window.decorView, text)

    /**
     * Returns only the attached children, that is the rows currently laid out, not the adapter's
     * full item count.
     */
    private fun Activity.rows(id: Int = R.id.recyclerView) = findViewById<RecyclerView>(id).let { r -> (0 until r.childCount).map { r.getChildAt(it) } }

    /**
     * When logged out, the token is left blank, so get still builds a well-formed query.
     */
    private fun token() = if (SPUtils.isLogin()) SPUtils.getUserToken() else ""

    private fun get(path: String): JsonObject {
        // Joins the token with & when the path already has a query: attention?type=attention
        // becomes attention?type=attention&token= followed by the token.
        val url = server.baseUrl + path + (if ('?' in path) "&" else "?") + "token=" + token()
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        return Gson().fromJson(body, JsonObject::class.java)
    }

    /**
     * The logged-in member's profile data, used to check what the screens saved on the server.
     */
    private fun member() = get("$F/member/info").getAsJsonObject("data")

    /** Stores the site configuration the way MainActivity does at start. */
    private fun storeConfig() {
        val c = get("$F/pubinfo").getAsJsonObject("data")
        // Each configuration entry is an object whose value field holds the setting.
        fun v(k: String) = c.getAsJsonObject(k)["value"].asString
        SPUtils.siteId = v("siteId"); SPUtils.exposureId = v("tipoffCatalogID"); SPUtils.feedbackUrl = v("question")
        SPUtils.privacyPolicy = v("privacyPolicy"); SPUtils.userAgreement = v("agreement"); SPUtils.inviteUrl = v("inviteUrl")
    }

    /**
     * Granted up front so the camera, album and download paths are not stopped by permission
     * checks.
     */
    private fun grantAll() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** An image file as the picker would hand it back. */
    private fun pickedImage(): LocalMedia {
        // Each call uses a unique file name, so several picks in one test never overwrite each
        // other.
        val f = File(app.filesDir, "pick${System.nanoTime()}.png")
        f.writeBytes(OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "/img/pick.png").build()).execute().body()!!.bytes())
        // Fills path and realPath with the same file, together with the image's type and name.
        return LocalMedia().apply { path = f.path; realPath = f.path; mimeType = "image/png"; fileName = f.name }
    }

    private fun openPicker(open: () -> Unit) {
        // Sleeps out whatever is left of 850 ms since the last open. If the last open was 300 ms
        // ago, it waits 550 ms, which keeps a 50 ms margin over the 800 ms window.
        val wait = 850 - (System.currentTimeMillis() - lastPick)
        if (wait > 0) Thread.sleep(wait)
        open()
        // The timestamp is taken after the open, so the next open is measured from this one.
        lastPick = System.currentTimeMillis()
    }

    /** Waits with the main looper's clock moving, so the refresh footer's animations play. */
    private fun animate(what: String, done: () -> Boolean) = waitUntil(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * The feedback types arrive asynchronously, and the type picker has nothing to list until this
     * result is Success.
     */
    private fun waitTypes(a: FeedBackActivity) = waitUntil("feedback types") { a.mViewModel.mArticlesResult.value is ViewState.Success }

    @Test
    fun personCenterShowsLoginOrProfileAndOpensEntries() {
        val out = open(PersonCenterActivity::class.java)
        // Logged out, the centre offers login, and a collect tap is sent to LoginActivity.
        assertTrue(visibleTexts(out).contains("立即登录"))
        out.tap(R.id.llCollect)
        follow(LoginActivity::class.java)

        loginNewMember()
        val a = open(PersonCenterActivity::class.java)
        // Waits until the profile has loaded into the name field.
        waitUntil("name") { a.findViewById<TextView>(R.id.tvUserName).text.startsWith("用户") }
        // ivMcircle is the unread dot, and the test expects it to be visible for this member.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ivMcircle).visibility)
        val entries = mapOf(R.id.llInfo to UserInfoActivity::class.java, R.id.llCollect to CollectActivity::class.java,
            R.id.llLike to LikeActivity::class.java, R.id.llHistory to LookHistoryActivity::class.java,
            R.id.llMessagePush to NotifyActivity::class.java, R.id.lAsk to MyExposureActivity::class.java,
            R.id.lInvite to InviteMomentActivity::class.java, R.id.llFeedBack to FeedBackActivity::class.java,
            R.id.llAboutUs to AboutUsActivity::class.java, R.id.llSetting to SettingActivity::class.java,
            R.id.lPolicy to ReplyOnlineActivity::class.java)
        // Each entry tap must start exactly the mapped screen. follow consumes the Intent, so
        // every tap is checked on its own.
        for ((id, cls) in entries) {
            a.tap(id)
            follow(cls)
        }
    }

    @Test
    fun userInfoUploadsAvatarAndSavesProfile() {
        loginNewMember()
        grantAll()
        open(PersonCenterActivity::class.java).tap(R.id.llInfo)
        val a = follow(UserInfoActivity::class.java)
        waitUntil("profile") { a.findViewById<EditText>(R.id.tvNick).text.startsWith("用户") }

        // Avatar through ChoosePhotoPop: camera or album open PictureSelector's own screen, which
        // is not in our manifest, so its result comes back here as PictureSelector would return it.
        for (source in listOf(R.id.txtCapture, R.id.txtAblum)) {
            // Each pass opens the photo popup and picks a source, so two requests are started: the
            // camera's first, then the album's.
            openPicker { a.tap(R.id.ivAvatar); a.tap(source) }
        }
        // The first request read is the camera's. The second, read next, is the album's, and that
        // is the one whose result is delivered.
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(a).nextStartedActivityForResult.requestCode)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(PictureConfig.CHOOSE_REQUEST, pick.requestCode)
        // putIntentResult packs the picked media into a result Intent that the activity reads as
        // PictureSelector's answer.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(pickedImage())))
        waitUntil("avatar upload") { "更换头像成功!" in toasts() }
        // After the upload, the member's logo field on the server points at an uploaded file.
        assertTrue(member()["logoFile"].asString.contains("/upload/"))

        a.findViewById<EditText>(R.id.tvNick).setText("新昵称")
        a.findViewById<RadioButton>(R.id.rbM).isChecked = true
        a.tap(R.id.rlBirthday)
        val dialog = ShadowDialog.getLatestDialog()
        // DatePicker months are zero-based, so 4 means May and the screen shows 1990-05-12.
        dialog.window!!.decorView.all().filterIsInstance<DatePicker>().single().updateDate(1990, 4, 12)
        tapText(dialog.window!!.decorView, "确定")
        assertEquals("1990-05-12", a.findViewById<TextView>(R.id.txtBirthday).text.toString())
        // txtRight saves the profile, and the screen closes once the server has answered.
        a.tap(R.id.txtRight)
        waitUntil("saved") { a.isFinishing }
        val m = member()
        // Checking the rbM button is stored as gender M.
        assertEquals(listOf("新昵称", "M", "1990-05-12"), listOf(m["nickName"].asString, m["gender"].asString, m["birthday"].asString))
    }

    @Test
    fun editUserInfoReturnsTheMobile() {
        loginNewMember()
        val a = open(UserInfoActivity::class.java)
        waitUntil("profile") { a.findViewById<EditText>(R.id.tvNick).text.isNotEmpty() }
        a.tap(R.id.tvMobile)
        // The mobile row starts EditUserInfoActivity for a result, and its Intent is reused to
        // open that screen here.
        val req = shadowOf(a).nextStartedActivityForResult
        val e = open(EditUserInfoActivity::class.java, req.intent)
        assertEquals("编辑手机号码", e.findViewById<TextView>(R.id.tvTitle).text.toString())
        e.findViewById<EditText>(R.id.etNick).setText("13800138000")
        e.tap(R.id.txtRight)
        assertTrue(e.isFinishing)
        // Hands the editor's result code and Intent back to UserInfoActivity, as the system would
        // on return.
        shadowOf(a).receiveResult(req.intent, shadowOf(e).resultCode, shadowOf(e).resultIntent)
        assertEquals("13800138000", a.findViewById<TextView>(R.id.tvMobile).text.toString())
    }

    @Test
    fun settingsSwitchesAndClearsCache() {
        loginNewMember()
        // Writes a 2048-byte file into the cache dir, and the size label must then read 2.00KB,
        // that is 2048 / 1024 shown to two decimals.
        File(app.cacheDir, "junk.bin").writeBytes(ByteArray(2048))
        val a = open(SettingActivity::class.java)
        assertEquals("2.00KB", a.findViewById<TextView>(R.id.tvClearCache).text.toString())

        a.tap(R.id.llFontSize)
        a.tapText("大")
        // Choosing the large size stores 2 as the font size.
        assertEquals(2, SPUtils.getFontSize())
        assertEquals("大", a.findViewById<TextView>(R.id.tvFont).text.toString())

        a.tap(R.id.ivNightSwitch)
        assertTrue(SPUtils.getNightMode())
        // Night mode also dims the window, to a brightness of at most 0.1.
        assertTrue(a.window.attributes.screenBrightness in 0f..0.1f)
        // Each switch is compared with its value before the tap, so the test holds whatever
        // default it starts from.
        val auto = SPUtils.isAutoVideoToggle()
        a.tap(R.id.ivWifiSwitch)
        assertEquals(!auto, SPUtils.isAutoVideoToggle())
        val push = SPUtils.isShowPushNotification()
        a.tap(R.id.ivPushSwitch)
        assertEquals(!push, SPUtils.isShowPushNotification())

        a.tap(R.id.llClearCache)
        // Clearing needs the confirm dialog. After it the file is gone and the label reads 0B.
        a.tapText("确定")
        assertFalse(File(app.cacheDir, "junk.bin").exists())
        assertEquals("0B", a.findViewById<TextView>(R.id.tvClearCache).text.toString())

        a.tap(R.id.llSafety)
        follow(AccountSafetyActivity::class.java)
    }

    /** The push switch stays as the user left it when settings open again and when the app starts. */
    @Test
    fun pushChoiceStaysAsTheUserLeftIt() {
        // Toggles push once, then checks that reopening settings and starting MainActivity both
        // leave the stored choice untouched.
        open(SettingActivity::class.java).tap(R.id.ivPushSwitch)
        val push = SPUtils.isShowPushNotification()
        open(SettingActivity::class.java)
        assertEquals(push, SPUtils.isShowPushNotification())
        open(MainActivity::class.java)
        assertEquals(push, SPUtils.isShowPushNotification())
    }

    @Test
    fun aboutUsChecksVersionDownloadsAndShowsTexts() {
        storeConfig()
        grantAll()
        val same = open(AboutUsActivity::class.java)
        // The installed version matches the server's, so the check reports the app as up to date.
        waitUntil("version") { same.findViewById<TextView>(R.id.tvVersionCode).text == "1.0.0" }
        // the tap does nothing until the version check has answered
        waitUntil("version check") {
            Thread.sleep(310) // the button ignores a second tap within 300 ms
            same.tap(R.id.llVersionCode)
            // Retries until the check has answered and the tap shows the up-to-date toast.
            lastToast() == "已经是最新版本!"
        }
        same.tap(R.id.llPricacyProtocol)
        val privacy = follow(ContentActivity::class.java)
        waitUntil("privacy") { privacy.findViewById<TextView>(R.id.tvTitle).text == "隐私政策" }
        same.tap(R.id.llUseProtocol)
        val agreement = follow(ContentActivity::class.java)
        waitUntil("agreement") { agreement.findViewById<TextView>(R.id.tvTitle).text == "用户协议" }

        // An older installed version, on a device whose download manager is enabled.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9.0"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.providers.downloads"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.providers.downloads" }
        })
        val a = open(AboutUsActivity::class.java)
        waitUntil("new version") { a.findViewById<TextView>(R.id.tvVersionCode).text == "发现新版本" }
        a.tap(R.id.llVersionCode)
        // The update dialog shows the release notes from the server.
        assertTrue(visibleTexts(a).contains("修复已知问题"))
        a.tap(R.id.btnUpdate)
        // The shadow download manager keeps the enqueued request under the id the app stored in
        // SPUtils, and that request must point at the server's apk.
        val request = shadowOf(FileDownloadManager.getInstance().dm).getRequest(SPUtils.apkDownloadId)
        assertEquals(server.baseUrl + "/app/newsclient.apk", shadowOf(request).uri.toString())
    }

    @Test
    fun collectListEditsAndDeletes() {
        loginNewMember()
        // Adds two favourites straight through the API, with the member's token in the form.
        for (id in listOf("1001", "1016")) post("$F/member/favorites/Content/$id", "token" to token())
        val a = open(CollectActivity::class.java)
        waitUntil("favourites") { a.rows().size == 2 }
        // txtRight switches the list to edit mode, in which tapping a row selects it.
        a.tap(R.id.txtRight)
        a.tapText("市区新建三座城市公园")
        a.tap(R.id.tvClearAll)
        // Cancelling the selected favourites needs a confirmation tap. The wait then checks both
        // the list and the server total.
        a.tapText(a.getString(R.string.cancle_collect))
        waitUntil("one left") { a.rows().size == 1 && get("$F/member/favorites")["data"].asJsonObject["total"].asInt == 1 }
        // The remaining row is removed through its own unfavourite action.
        a.tapText("取消收藏")
        waitUntil("none left") { get("$F/member/favorites")["data"].asJsonObject["total"].asInt == 0 }
    }

    @Test
    fun collectListLoadsAFailedPageOnTheNextPull() {
        loginNewMember()
        // Adds 21 favourites. The first page shows 20, so exactly one item is left for the next
        // page.
        for (id in 1001..1021) post("$F/member/favorites/Content/$id", "token" to token())
        val a = open(CollectActivity::class.java)
        val rows = a.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        waitUntil("first page") { rows.itemCount == 20 }
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        offline()
        // autoLoadMore returns true when it starts a load, and this one fails because the network
        // is off.
        assertTrue(refresh.autoLoadMore())
        // Waits for the footer to return to None, so the next load is not refused as one already
        // running.
        animate("the failed load to end") { refresh.state == RefreshState.None }
        online()
        assertTrue(refresh.autoLoadMore())
        // Row 21 appearing proves that the failed page was requested again rather than skipped.
        animate("the second page") { rows.itemCount == 21 }
    }

    @Test
    fun likeListUnfollows() {
        loginNewMember()
        // Follows studio 1 directly, so the list has one row to unfollow.
        post("$F/attention", "studioID" to "1", "type" to "Y", "token" to token())
        val a = open(LikeActivity::class.java)
        waitUntil("follows") { visibleTexts(a).contains("城区融媒") }
        assertTrue(a.rows()[0].findViewById<View>(R.id.ivAttention).performClick())
        waitUntil("unfollowed") { "操作成功!" in toasts() }
        // The button label turns back to follow, and the server's follow total drops to 0.
        assertEquals("关注", a.rows()[0].findViewById<TextView>(R.id.txtAttention).text.toString())
        assertEquals(0, get("$F/attention?type=attention")["data"].asJsonObject["total"].asInt)
    }

    @Test
    fun lookHistoryDeletesOneAndClears() {
        loginNewMember()
        // two articles read from a feed
        val feed = open(ArticleListActivity::class.java, Intent(app, ArticleListActivity::class.java)
            .putExtra("alias", "xq").putExtra("jsonLink", server.baseUrl + "/json/catalog/15/index.json"))
        // withIndex yields 0 and 1, so the waits expect browseCount 1 after the first article
        // opens and 2 after the second.
        for ((read, title) in listOf("【城区】城区：社区食堂开门迎客", "【郊县】郊县：草莓采摘季到来").withIndex()) {
            waitUntil(title) { visibleTexts(feed).contains(title) }
            feed.tapText(title)
            follow(ArticleDetailActivity::class.java)
            waitUntil("read $title") { member()["collectData"].asJsonObject["browseCount"].asInt == read + 1 }
        }
        val a = open(LookHistoryActivity::class.java)
        waitUntil("history") { a.rows().size == 2 }
        // btnDelete on the first row removes a single record.
        assertTrue(a.rows()[0].findViewById<View>(R.id.btnDelete).performClick())
        waitUntil("one left") { a.rows().size == 1 }
        a.tap(R.id.ivRightSearch)
        // The clear button asks for confirmation before the server's record total goes to 0.
        a.tapText("确认")
        waitUntil("cleared") { get("$F/member/browse/record")["data"].asJsonObject["total"].asInt == 0 }
    }

    @Test
    fun notifyShowsFourTabsAndMarksRead() {
        // Two members are logged in. The first is kept as other and replies later, and the second
        // login becomes the stored member.
        val other = loginNewMember()
        loginNewMember()
        post("$F/comments", "ContentID" to "1001", "CmntContent" to "我的评论", "token" to token())
        // The id of the comment just posted, which becomes the parent of the other member's reply.
        val mine = get("$F/kf/member/comments")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject["id"].asString
        post("$F/comments", "ContentID" to "1001", "CmntContent" to "别人的回复", "ParentID" to mine, "token" to other["access_token"].asString)
        // what JPush sends the app for a pushed content: kept once, and not while push is off
        val push = Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.packageName).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"1002\"}")
        // With push off, the broadcast is dropped and nothing is listed.
        SPUtils.showPushNotification = false
        app.sendBroadcast(push)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), SPUtils.getPushList())
        SPUtils.showPushNotification = true
        // Sent twice with push on, the same id is still kept only once.
        repeat(2) { app.sendBroadcast(push) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("1002"), SPUtils.getPushList())
        // The server counts two unread messages before the notify screen opens.
        assertEquals(2, member()["unreadMsgCount"].asInt)
        val centre = open(PersonCenterActivity::class.java)
        waitUntil("profile") { centre.findViewById<TextView>(R.id.tvUserName).text.startsWith("用户") }
        assertEquals(View.VISIBLE, centre.findViewById<View>(R.id.ivMcircle).visibility)

        // Cast to FragmentActivity so the pager's fragments can be found through
        // supportFragmentManager.
        val a = open(NotifyActivity::class.java) as FragmentActivity
        // Opening the notify screen marks the messages read on the server, and the centre that is
        // already open then hides its dot.
        waitUntil("read") { member()["unreadMsgCount"].asInt == 0 }
        waitUntil("unread dot gone") { centre.findViewById<View>(R.id.ivMcircle).visibility == View.GONE }
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        val expected = listOf(NotifyReplyFragment::class.java to "别人的回复", NotifyCommentFragment::class.java to "我的评论",
            NotifyPushFragment::class.java to "全市春季招聘会本周六举行", NotifyFragment::class.java to "欢迎使用示例新闻客户端。")
        // Selects each page in turn, and the fragment of that class must show its expected text:
        // reply, then comment, then push, then NotifyFragment.
        expected.forEachIndexed { i, (cls, text) ->
            pager.currentItem = i
            waitUntil(cls.simpleName) {
                a.supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) }?.view?.let { v -> visibleTexts(v).any { text in it } } == true
            }
        }
    }

    @Test
    fun myExposureListsAndDeletes() {
        loginNewMember()
        storeConfig()
        // Posts a tip straight into the stored tip catalog, so the list has one entry.
        post("$F/member/contributes", "catalogID" to SPUtils.exposureId, "title" to "路灯坏了", "summary" to "路灯坏了", "bodyText" to "路灯坏了", "token" to token())
        val a = open(MyExposureActivity::class.java)
        waitUntil("tip") { visibleTexts(a).contains("路灯坏了") }
        // rlDelete on the row deletes the tip on the server, and then the row leaves the list.
        assertTrue(a.rows()[0].findViewById<View>(R.id.rlDelete).performClick())
        waitUntil("deleted") { get("$F/member/contributes")["data"].asJsonObject["total"].asInt == 0 }
        waitUntil("list emptied") { !visibleTexts(a).contains("路灯坏了") }
    }

    @Test
    fun myExposureShowsEachTipOnceAfterComingBack() {
        loginNewMember()
        storeConfig()
        // Posts 21 tips, which give a full first page of 20 and one more on the second page.
        for (i in 1..21) post("$F/member/contributes", "catalogID" to SPUtils.exposureId, "title" to "爆料$i", "summary" to "爆料$i", "bodyText" to "爆料$i", "token" to token())
        val a = open(MyExposureActivity::class.java)
        val rows = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as ExposureListAdapter
        waitUntil("first page") { rows.itemCount == 20 }
        assertTrue(a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore())
        animate("the second page") { rows.itemCount == 21 }
        // Pausing, stopping, restarting and resuming the same screen makes it reload the list.
        screens.last().pause().stop().restart().resume() // another screen opened and closed
        // The count moves away from 21 once the reload replaces the paged data.
        waitUntil("the list reloaded") { rows.itemCount != 21 }
        val titles = rows.data.map { it.title }
        // The distinct titles must equal the full list, so no tip shows twice after the reload.
        assertEquals(titles.distinct(), titles)
    }

    @Test
    fun submitExposureWithImage() {
        loginNewMember()
        storeConfig()
        val list = open(MyExposureActivity::class.java)
        list.tap(R.id.txtRight)
        val a = follow(SubmitExposureActivity::class.java)
        // Waits until the screen holds its initial contribution data before images are added.
        waitUntil("contribution id") { a.initBean != null }
        // The add cell opens PictureSelector; its picked images come back through its result callback.
        openPicker { assertTrue(a.rows(R.id.recycler)[0].performClick()) }
        // Delivers the picked image through PictureSelector's static result listener, the way the
        // picker screen would.
        PictureSelectionConfig.listener.onResult(listOf(pickedImage()))
        // Two items: the picked image and the add cell.
        assertEquals(2, a.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        a.findViewById<EditText>(R.id.etTitle).setText("井盖丢失")
        a.findViewById<EditText>(R.id.etContent).setText("人民路口井盖丢失")
        a.tap(R.id.btnEnter)
        waitUntil("submitted") { a.isFinishing }
        val tip = get("$F/member/contributes")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject
        assertEquals("井盖丢失", tip["title"].asString)
        // The uploaded image is appended to the body as an img tag that points at the server's
        // upload path.
        assertTrue(tip["content"].asString.startsWith("人民路口井盖丢失<p><img src=\"${server.baseUrl}/upload/"))
    }

    @Test
    fun feedbackWithType() {
        loginNewMember()
        storeConfig()
        val a = open(FeedBackActivity::class.java)
        waitTypes(a)
        a.tap(R.id.lType)
        // The type picker lists the server's feedback types, and the chosen one fills etTitle.
        a.tapText("内容问题")
        assertEquals("内容问题", a.findViewById<TextView>(R.id.etTitle).text.toString())
        a.findViewById<EditText>(R.id.etContent).setText("字太小")
        a.tap(R.id.btnEnter)
        waitUntil("sent") { a.isFinishing }
        assertTrue("反馈成功!" in toasts())
        // The feedback is stored as a contribution under that catalog and is read back through the
        // member's contributes list.
        assertEquals("字太小", get("$F/member/contributes?catalogID=93")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject["content"].asString)
    }

    @Test
    fun inviteShowsQrCodeSharesAndHistory() {
        val me = loginNewMember()
        val email = "i${System.nanoTime() % 100_000_000}@test.example"
        // Registers a second account by e-mail, with the first member's userID as its invite code.
        post("$F/emailSMS", "email" to email, "actionType" to "reg")
        post("$F/member/register/email", "email" to email, "password" to "secret123", "code" to server.lastCode(email), "inviteCode" to me["userID"].asString)
        // Makes the inviter the stored member again before the invite screen opens.
        SPUtils.userInfo = Gson().toJson(me)
        storeConfig()
        val a = open(InviteMomentActivity::class.java)
        // The QR code bitmap is checked at once, with no wait for the server.
        assertNotNull((a.findViewById<ImageView>(R.id.ivQCode).drawable as android.graphics.drawable.BitmapDrawable).bitmap)
        // The history must count one invitee and list the new address.
        waitUntil("history") { visibleTexts(a).contains("-目前已经邀请1人-") && visibleTexts(a).contains(email) }
        a.tap(R.id.txtWX)
        // Sharing to WeChat is refused with the missing-client toast.
        assertEquals(a.getString(R.string.share_uninstall_wx_client), lastToast())
    }

    @Test
    fun formsRefuseEmptyOrMalformedInput() {
        // Opens the editor for one field type, saves, and expects a refusal toast with the screen
        // still open.
        fun edit(type: String, text: String, toast: String) {
            val e = open(EditUserInfoActivity::class.java, Intent(app, EditUserInfoActivity::class.java).putExtra("type", type))
            e.findViewById<EditText>(R.id.etNick).setText(text)
            e.tap(R.id.txtRight)
            assertEquals(toast, lastToast())
            assertFalse(e.isFinishing)
        }
        edit("nick", "", "昵称不能为空")
        // A nickname that is not empty can still break the rule, and abc is refused.
        edit("nick", "abc", "请按照规则填写昵称")
        edit("mobile", "", "请输入正确的手机号码")
        edit("email", "abc", "请输入正确的邮箱")

        val about = open(AboutUsActivity::class.java) // no site configuration stored yet
        about.tap(R.id.llPricacyProtocol)
        assertEquals("政策地址获取失败！", lastToast())
        about.tap(R.id.llUseProtocol)
        assertEquals("协议地址获取失败！", lastToast())
        // Neither refusal started a screen.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        loginNewMember()
        storeConfig()
        val s = open(SubmitExposureActivity::class.java)
        s.tap(R.id.btnEnter)
        // The submit checks the title before the content.
        assertEquals("标题不能为空!", lastToast())
        s.findViewById<EditText>(R.id.etTitle).setText("标题")
        Thread.sleep(310) // the button ignores a second tap within 300 ms
        s.tap(R.id.btnEnter)
        assertEquals("爆料内容不能为空!", lastToast())

        val f = open(FeedBackActivity::class.java)
        waitTypes(f)
        f.tap(R.id.btnEnter)
        // Feedback checks the type first and the content after it.
        assertEquals("请选择反馈类型！", lastToast())
        f.tap(R.id.lType)
        f.tapText("功能建议")
        Thread.sleep(310)
        f.tap(R.id.btnEnter)
        assertEquals("内容不能为空!", lastToast())
        // None of the refused submissions reached the server.
        assertEquals(0, get("$F/member/contributes")["data"].asJsonObject["total"].asInt)

        post("$F/member/favorites/Content/1001", "token" to token())
        val c = open(CollectActivity::class.java)
        waitUntil("favourite") { c.rows().size == 1 }
        c.tap(R.id.txtRight)
        c.tap(R.id.tvClearAll)
        // Clearing with nothing selected is refused with a toast.
        assertEquals("请先勾选需要删除的条目!", lastToast())
    }
}
