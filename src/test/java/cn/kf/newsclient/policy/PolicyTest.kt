/*
 * Exercises the citizen-service screens end to end under Robolectric against the test server.
 * These are the policy tab, the three-step letter flow, dispute reports, letter details,
 * department rankings, grid reports, one's own letters and disclosure requests. open records every
 * controller in screens, so closeScreens can destroy those still alive and clear the stored user
 * after each test. follow builds the screen the app started last and checks its class. tap and
 * press space out taps on the same view through the taps map. The server is seeded through letter
 * and answerLetter and read back over plain HTTP through get and stored.
 */
package cn.kf.newsclient.policy

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.policy.activity.*
import cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.liulishuo.filedownloader.services.FileDownloadService
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The citizen-service ("问政") jobs: the policy tab, letters, disputes, departments, grid reports and disclosure requests. */
class PolicyTest : AppTestBase() {
    /**
     * The application Robolectric created for this test; its shadow records started activities and
     * toasts.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller that open builds, so closeScreens can tear down whatever a test leaves
     * running.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /**
     * The time of the last tap on each view, keyed by the view itself, read by tap and press
     * before tapping again.
     */
    private val taps = mutableMapOf<View, Long>()

    @After
    fun closeScreens() {
        // Only screens not yet destroyed are torn down, and runCatching keeps one failing teardown
        // from stopping the rest or failing the test.
        screens.filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        // Clears the stored user so the next test starts with none.
        SPUtils.userInfo = ""
    }

    /**
     * A null intent lets Robolectric build the class's default one; settle(50) after setup lets
     * first loads start.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).also { screens += it }.setup().get().also { settle(50) }

    /** Opens the screen the app started last, which must be [cls]. */
    private fun <A : Activity> follow(cls: Class<A>): A {
        // nextStartedActivity removes the Intent from the shadow's queue, so each started screen
        // is read once.
        val intent = shadowOf(app).nextStartedActivity
        // A null or different Intent fails with the expected class name in the message.
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Taps a view, no sooner than the app's 300 ms per-view tap throttle allows. */
    private fun tap(v: View) {
        // Waits out what remains of 320 ms since this view's last tap; tapped 100 ms ago it waits
        // 220 ms, tapped 400 ms ago it waits 0.
        taps[v]?.let { settle(maxOf(0, it + 320 - System.currentTimeMillis())) }
        v.performClick()
        // The time is stored right after the click, so the next wait counts from the click itself.
        taps[v] = System.currentTimeMillis()
        // A short settle lets the click's work run before the screen is read.
        settle(30)
    }

    private fun Activity.tap(id: Int) = tap(findViewById<View>(id))

    /** Touches a view as a finger does, so a view made unclickable ignores it. The click runs in the settle, after any queued frame, so the throttle counts from there. */
    private fun Activity.press(id: Int) = findViewById<View>(id).let { v ->
        taps[v]?.let { settle(maxOf(0, it + 320 - System.currentTimeMillis())) }
        // touch sends a finger's events, so unlike performClick it goes through the view's
        // clickable state.
        touch(v)
        settle(30)
        taps[v] = System.currentTimeMillis()
    }

    /** Taps the row or button showing [text] (the nearest view that reacts to taps). */
    private fun View.tapText(text: String) {
        // The failure lists the visible texts, showing what was on screen instead.
        var v: View = find(this, text) ?: throw AssertionError("no '$text' in ${visibleTexts(this)}")
        // Climbs to the nearest ancestor with a click listener; if none has one, the cast of a
        // parent that is not a View throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        tap(v)
    }

    private fun Activity.tapText(text: String) = window.decorView.tapText(text)

    /**
     * A view that is not VISIBLE is skipped with its whole subtree; the first exact text match in
     * child order wins.
     */
    private fun find(v: View, text: String): View? = when {
        v.visibility != View.VISIBLE -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** The popup shown last (popups are layers over android.R.id.content). */
    private fun Activity.popup(): View = findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }

    /**
     * setText replaces any text already in the field.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The toast's text is read from its view's visible texts; empty when there is no toast or it
     * has no view.
     */
    private fun lastToast(): String = shadowOf(app).shownToasts.lastOrNull()?.view?.let { visibleTexts(it).joinToString() } ?: ""

    private fun waitToast(text: String) = waitUntil("toast '$text'") { lastToast() == text }

    /**
     * A blocking GET to the test server outside the app, parsed as one JSON object; the body must
     * be present.
     */
    private fun get(path: String): JsonObject = Gson().fromJson(OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path).build())
        .execute().body()!!.string(), JsonObject::class.java)

    /** A letter [user] wrote on the server; returns its ID. */
    private fun letter(user: JsonObject, title: String, type: String = "Consult", branch: String = "001001", published: String = "Y") =
        post("/front/front/leadermailbox/letter", "token" to user["access_token"].asString, "title" to title, "content" to "$title，请处理。",
            "type" to type, "branchInnerCode" to branch, "userName" to "张三", "isWillingPublish" to published, "EventTypeName" to "交通出行", "contactName" to "张三")
            .getAsJsonObject("data")["ID"].asString

    /**
     * The letter as the server stores it, under data.
     */
    private fun stored(id: String): JsonObject = get("/front/front/leadermailbox/letter/$id").getAsJsonObject("data")

    /** Adds an image to a form as the picker's result callback does (the picker itself is another app screen). */
    private fun pickImage(form: Activity, name: String) {
        // The grid's last child is tapped first, as a user would before the picker opens; the
        // picker's answer then comes through its static listener.
        form.findViewById<RecyclerView>(R.id.recycler).let { it.getChildAt(it.childCount - 1) }.performClick()
        // A small file is written to the cache folder under the given name, so the upload carries
        // that file name.
        val file = File(app.cacheDir, name).apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        // Calling the picker's listener with one LocalMedia adds that image to the form as if the
        // user had chosen it.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = file.path; fileName = name }))
        settle(50)
    }

    /** Robolectric runs no bound services: hands FileDownloader its download service as the system would. */
    private fun bindDownloadService() {
        // The shadow is told to hand back this service's binder to any bind for its component.
        val cls = FileDownloadService.SeparateProcessService::class.java
        // Only create is run; onBind supplies the binder the app receives.
        val service = Robolectric.buildService(cls).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), service.onBind(Intent(app, cls)))
    }

    /** Taps star [stars] of the screen's rating bar. */
    private fun rate(screen: Activity, stars: Int) {
        val bar = screen.findViewById<ViewGroup>(R.id.simpleRatingBar)
        // x is the middle of the chosen star, its left edge plus half its width: a star at left
        // 120 and width 40 gives 140. The index is stars - 1.
        val x = bar.getChildAt(stars - 1).let { it.left + it.width / 2f }
        // A down and an up at the same point, 1 px below the bar's top, make one tap on that star.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1f, 0))
    }

    /** The policy tab of a new main screen. */
    private fun policyTab(): View {
        // Each call builds a new main screen.
        val main = open(MainActivity::class.java)
        // fButton switches to the policy tab, whose fragment is then found by its tag.
        main.tap(R.id.fButton)
        return main.supportFragmentManager.findFragmentByTag("policyFragment")!!.requireView()
    }

    @Test
    fun policyTabShowsBannerEntriesAndLatestLetters() {
        loginNewMember()
        val tab = policyTab()
        // The letters come from the server, so the tab is read only once the latest one shows.
        waitUntil("latest letters") { "夜班公交何时开通？" in visibleTexts(tab) }
        assertTrue(visibleTexts(tab).containsAll(listOf("我要留言", "矛盾纠纷", "网格报道", "我的留言", "建议增设社区健身器材", "学校门口交通拥堵")))
        // realCount counts the banner's items without its loop copies, one here.
        assertEquals(1, tab.findViewById<Banner<*, *>>(R.id.banner1).realCount)
        // started() takes each Intent off the queue, so every tap's Intent is checked in turn.
        for ((entry, screen) in listOf(R.id.lReplyOnline to ReplyOnlineInfoActivity::class.java, R.id.lConflict to PolicyConflictActivity::class.java,
                R.id.lRank to PolicyNewsActivity::class.java, R.id.lMyMessage to MyReplyActivity::class.java, R.id.txtSearch to SearchResultActivity::class.java)) {
            tap(tab.findViewById(entry))
            assertEquals(screen.name, started()!!.component!!.className)
        }
        tab.tapText("学校门口交通拥堵")
        // The row starts its detail with that letter's id, 2.
        assertEquals("2", started()!!.getStringExtra("id"))
        tap(tab.findViewById(R.id.lZF))
        // lZF opens an article list, whose items come from the server.
        val livelihood = follow(ArticleListActivity::class.java)
        waitUntil("民生栏目's list") { "民生热线合集" in visibleTexts(livelihood) }
    }

    @Test
    fun policyTabCanBePulledToRefreshAgain() {
        val refresh = policyTab().findViewById<SmartRefreshLayout>(R.id.refreshTop)
        for (pull in 1..2) {
            // autoRefresh returns true only when a refresh can start, so the second pull also
            // checks that the first one ended.
            assertTrue(refresh.autoRefresh())
            // The main looper's clock moves 50 ms per check so the layout's timed steps run and
            // its state returns to None.
            waitUntil("refresh $pull ends") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); refresh.state == RefreshState.None }
        }
    }

    @Test
    fun onlineLetterInThreeSteps() {
        loginNewMember()
        // Step one: pick a department from the list the server sends.
        val pick = open(ReplyOnlineActivity::class.java)
        waitUntil("departments") { "市交通运输局" in visibleTexts(pick) }
        pick.tapText("市交通运输局")
        pick.tap(R.id.txtRight)
        // Step two gets the department through the Intent and shows it.
        val form = follow(ReplyOnlineInfoActivity::class.java)
        assertEquals("市交通运输局", form.text(R.id.tv_select_part_value))
        form.type(R.id.etTitle, "路灯不亮")
        form.type(R.id.etContent, "人民路的路灯不亮已有一周。")
        form.tap(R.id.rl_select_type)
        // Each selection popup takes a choice and then 确定; popup() reads the topmost layer every
        // time.
        form.popup().tapText("投诉")
        form.popup().tapText("确定")
        form.tap(R.id.rl_select_public)
        form.popup().tapText("否")
        form.popup().tapText("确定")
        pickImage(form, "road.png")
        // txtRight moves to step three, carrying the picked image.
        form.tap(R.id.txtRight)
        val last = follow(ReplyOnlineSubmitActivity::class.java)
        SPUtils.privacyPolicy = "${server.baseUrl}/json/column/privacy.json" // stored by MainActivity at start
        (last.findViewById<TextView>(R.id.txtInfo).text as Spanned).getSpans(0, 52, ClickableSpan::class.java)[0].onClick(last.findViewById(R.id.txtInfo))
        // Calling onClick on the first ClickableSpan in the notice's first 52 characters starts
        // the page whose URL is checked here.
        assertEquals(SPUtils.privacyPolicy, started()!!.getStringExtra("url"))
        last.type(R.id.etName, "李四")
        last.type(R.id.etTel, "13800001234")
        last.tap(R.id.tvGetCode)
        // The test server keeps the last code sent to each phone; lastCode is null until one was
        // sent.
        waitUntil("code sent") { server.lastCode("13800001234") != null }
        last.type(R.id.etCode, server.lastCode("13800001234")!!)
        last.tap(R.id.btnEnter)
        waitToast("提交成功")
        // Submitting closes all three step screens.
        waitUntil("all three steps close") { last.isFinishing && form.isFinishing && pick.isFinishing }
        // The letter is found by its title and owner, then read in full by ID.
        val mine = get("/front/front/leadermailbox/letterlist?query=路灯不亮&owner=" + SPUtils.userId)
            .getAsJsonArray("data")[0].asJsonObject
        val saved = stored(mine["ID"].asString)
        // The stored letter keeps every choice: 投诉 as Complaint, 否 as N, the department code
        // 001001, the contact's name and phone, and the picked file's name.
        assertEquals(listOf("Complaint", "N", "001001", "李四", "13800001234", "road.png"), listOf(saved["type"], saved["isWillingPublish"],
            saved["branchInnerCode"], saved["userName"], saved["phone"], saved["attachment"].asJsonArray[0].asJsonObject["fileName"]).map { it.asString })
    }

    /** After a send that failed for the network, the get-code button takes a new tap. */
    @Test
    fun letterCodeAgainAfterANetworkFailure() {
        loginNewMember()
        // Step three is opened alone, with an empty picture list in its PICS extra.
        val last = open(ReplyOnlineSubmitActivity::class.java, Intent().putExtra(ReplyOnlineInfoActivity.PICS, arrayListOf<Any>()))
        last.type(R.id.etTel, "13800004321")
        // Offline before the first press, so the code request fails for the network.
        offline()
        // press goes through the touch path, so a button left unclickable after the failure would
        // ignore the second press.
        last.press(R.id.tvGetCode)
        waitToast("网络连接失败，请检查网络")
        online()
        last.press(R.id.tvGetCode)
        // Back online, the second press reaches the server.
        waitUntil("code sent") { server.lastCode("13800004321") != null }
    }

    @Test
    fun letterFormsRefuseTheirMistakes() {
        loginNewMember()
        val form = open(ReplyOnlineInfoActivity::class.java)
        // Each step fills one field, and the toast then names the next one missing, in the form's
        // checking order: title, content, type, department, publicity. The first step fills
        // nothing, and the department step picks a branch and then one of its children.
        for ((fill, mistake) in listOf({} to R.string.notice_no_title, { form.type(R.id.etTitle, "噪音扰民") } to R.string.notice_no_content,
                { form.type(R.id.etContent, "夜间施工噪音大。") } to R.string.notice_no_type,
                { form.tap(R.id.rl_select_type); form.popup().tapText("咨询"); form.popup().tapText("确定") } to R.string.notice_no_part,
                { form.tap(R.id.rl_select_part); form.popup().tapText("城区人民政府"); form.popup().tapText("城区住建局"); form.popup().tapText("确定") }
                    to R.string.notice_no_public)) {
            fill()
            form.tap(R.id.tvSubmit)
            assertEquals(app.getString(mistake), lastToast())
        }
        form.tap(R.id.rl_select_public)
        form.popup().tapText("是")
        form.popup().tapText("确定")
        // With every field set, submitting sends the letter and closes the form.
        form.tap(R.id.tvSubmit)
        waitUntil("sent and closed") { form.isFinishing }
        // The last step, opened alone, is checked for its own mistakes.
        val last = open(ReplyOnlineSubmitActivity::class.java, Intent().putExtra(ReplyOnlineInfoActivity.PICS, arrayListOf<Any>()))
        last.type(R.id.etName, "李四")
        // Seven digits are too few for a phone number, so both the get-code button and submit
        // refuse them.
        last.type(R.id.etTel, "1380000")
        last.tap(R.id.tvGetCode)
        assertEquals(last.getString(R.string.input_right_phone_txt), lastToast())
        last.tap(R.id.btnEnter)
        assertEquals("请输入正确的手机号!", lastToast())
        last.type(R.id.etTel, "13800005678")
        last.tap(R.id.btnEnter)
        // With a valid phone and no code, the code is what submit asks for.
        assertEquals("验证码不能为空！", lastToast())
        // The dispute form asks for the name before the department.
        val conflict = open(ReplyOnlineInfoConflictActivity::class.java)
        conflict.type(R.id.etTitle, "邻里纠纷")
        conflict.type(R.id.etContent, "楼上漏水多次协商未果。")
        conflict.tap(R.id.tvSubmit)
        assertEquals(app.getString(R.string.notice_no_name), lastToast())
        conflict.type(R.id.etName, "王五")
        conflict.tap(R.id.tvSubmit)
        assertEquals(app.getString(R.string.notice_no_part), lastToast())
    }

    /** A department picked under one branch is not taken once another branch is tapped. */
    @Test
    fun departmentPopupDropsTheChildOfAnotherBranch() {
        loginNewMember()
        val form = open(ReplyOnlineInfoActivity::class.java)
        // A branch's child is picked first, and then another top-level branch; after 确定 the shown
        // department stays empty.
        form.tap(R.id.rl_select_part)
        form.popup().tapText("城区人民政府")
        form.popup().tapText("城区住建局")
        form.popup().tapText("市政府办公室")
        form.popup().tapText("确定")
        assertEquals("", form.text(R.id.tv_select_part_value))
    }

    @Test
    fun letterDetailShowsReplyAttachmentRatingAndEdit() {
        // The returned user carries the access_token that letter() sends.
        val user = loginNewMember()
        // Storage permissions are granted up front, before the attachment is downloaded.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val id = letter(user, "站台雨棚破损")
        // The reply has text and an attachment, and null leaves the letter not sent back.
        server.answerLetter(id, "已安排维修。", "维修方案.pdf", null)
        // The service is bound before the detail screen can start a download.
        bindDownloadService()
        val detail = open(QaDetailActivity::class.java, Intent().putExtra("id", id))
        waitUntil("reply") { "已安排维修。" in visibleTexts(detail) }
        assertTrue(visibleTexts(detail).containsAll(listOf("站台雨棚破损", "已办结", "维修方案.pdf")))
        // The app fixes its storage folder (Constant) and FileProvider its roots once per process, while Robolectric gives
        // every test a new external storage: point this test's storage at the folder the app uses.
        ShadowEnvironment.setExternalStorageDirectory(File(Constant.APP_DATA_PATH).parentFile!!.parentFile!!.parentFile!!.toPath())
        // FileProvider caches its path roots in a static map; clearing it makes it read the roots
        // again from this test's storage.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        detail.tapText("维修方案.pdf")
        // the downloader posts its results to the main thread at short delays, which pass on the looper's clock
        waitUntil("shared attachment") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the share Intent in EXTRA_INTENT, and the file's content URI is that
        // Intent's EXTRA_STREAM.
        val file = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("cn.kf.newsclient.fileprovider", file.authority)
        // The file is saved under the user id and the attachment name; for user 7 that is
        // 7_维修方案.pdf.
        val saved = "${SPUtils.userId}_维修方案.pdf"
        assertTrue(file.path!!.endsWith("/attach/$saved"))
        // The saved content is what the test server served for this attachment.
        assertEquals("file 维修方案.pdf", File(Constant.APP_ATTACH_PATH, saved).readText())
        rate(detail, 4)
        // Four stars are stored as score "4", and the rating row is then hidden.
        waitUntil("rating stored") { stored(id)["score"].asString == "4" && detail.findViewById<View>(R.id.lRating).visibility == View.GONE }
        val back = letter(user, "路面塌陷")
        // This letter gets only a sent-back note, with no reply or attachment.
        server.answerLetter(back, null, null, "请补充具体位置")
        val returned = open(QaDetailActivity::class.java, Intent().putExtra("id", back))
        waitUntil("sent back") { "请补充具体位置" in visibleTexts(returned) }
        assertTrue("事件被退回" in visibleTexts(returned))
        returned.tapText("修改")
        // The edit screen is the letter form, filled with the letter's title.
        assertEquals("路面塌陷", follow(ReplyOnlineInfoActivity::class.java).text(R.id.etTitle))
    }

    @Test
    fun disputeReportIsSubmittedWithImages() {
        loginNewMember()
        val entry = open(PolicyConflictActivity::class.java)
        // rlReport starts the dispute form.
        entry.tap(R.id.rlReport)
        val form = follow(ReplyOnlineInfoConflictActivity::class.java)
        form.type(R.id.etTitle, "邻里纠纷")
        form.type(R.id.etContent, "楼上漏水多次协商未果。")
        form.type(R.id.etName, "王五")
        form.tap(R.id.rl_select_part)
        // The departments load into the popup from the server before one can be picked.
        waitUntil("departments") { "市政府办公室" in visibleTexts(form.popup()) }
        form.popup().tapText("城区人民政府")
        form.popup().tapText("确定")
        form.tap(R.id.rl_select_event_type)
        form.popup().tapText("住房建设")
        form.popup().tapText("确定")
        pickImage(form, "leak1.png")
        pickImage(form, "leak2.png")
        form.tap(R.id.tvSubmit)
        waitToast("提交成功")
        waitUntil("form closes") { form.isFinishing }
        val mine = get("/front/front/leadermailbox/letterlist?type=Conflict&owner=" + SPUtils.userId)
        val saved = stored(mine.getAsJsonArray("data")[0].asJsonObject["ID"].asString)
        // The stored fields are the title, the branch code 002, the event type in prop1, the name
        // in prop2, and N for publicity.
        assertEquals(listOf("邻里纠纷", "002", "住房建设", "王五", "N"), listOf(saved["title"], saved["branchInnerCode"], saved["prop1"], saved["prop2"],
            saved["isWillingPublish"]).map { it.asString })
        // Both picked images are attached.
        assertEquals(2, saved["attachment"].asJsonArray.size())
    }

    @Test
    fun disputeDetailShowsTrailCopiesNumberRatesAndEdits() {
        val user = loginNewMember()
        // Both letters are disputes under branch 002; one gets a reply and the other is sent back.
        val id = letter(user, "噪音纠纷", "Conflict", "002")
        val back = letter(user, "占道纠纷", "Conflict", "002")
        server.answerLetter(id, "已调解完毕。", "调解书.pdf", null)
        server.answerLetter(back, null, null, "请补充联系人")
        val entry = open(PolicyConflictActivity::class.java)
        entry.tap(R.id.rlList)
        val list = follow(PolicyConflictListActivity::class.java)
        waitUntil("my disputes") { visibleTexts(list).containsAll(listOf("噪音纠纷", "占道纠纷")) }
        list.tapText("噪音纠纷")
        val detail = follow(QaDetailConflictActivity::class.java)
        waitUntil("trail") { visibleTexts(detail).containsAll(listOf("已调解完毕。", "事件已办结", "来信已提交")) }
        // The reply shows one attachment row.
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.rv_reply_attach).childCount)
        val number = detail.findViewById<TextView>(R.id.showNumber)
        // A long press copies the shown number to the clipboard.
        number.performLongClick()
        assertEquals(number.text.toString(), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        rate(detail, 5)
        waitUntil("rating stored") { stored(id)["score"].asString == "5" }
        settle()
        // After rating and a settle, the attachment is listed exactly once.
        assertEquals(1, visibleTexts(detail).count { it == "调解书.pdf" })
        val returned = open(QaDetailConflictActivity::class.java, Intent().putExtra("id", back))
        waitUntil("sent back") { "请补充联系人" in visibleTexts(returned) }
        returned.tapText("修改")
        val form = follow(ReplyOnlineInfoConflictActivity::class.java)
        // The edit form is filled from the stored letter, whose name 张三 was set by letter().
        assertEquals("张三", form.text(R.id.etName))
        pickImage(form, "road1.png")
        pickImage(form, "road2.png")
        form.tap(R.id.tvSubmit)
        // Resubmitting closes both the form and the sent-back detail.
        waitUntil("edited report sent, form and detail closed") { form.isFinishing && returned.isFinishing }
        // The two newly picked images are stored with the letter.
        assertEquals(2, stored(back)["attachment"].asJsonArray.size())
    }

    @Test
    fun aPageOfDisputesThatFailedToLoadComesOnTheNextPull() {
        val user = loginNewMember()
        // 21 letters fill a first page of 20 and leave one for the second page.
        for (i in 1..21) letter(user, "纠纷$i", "Conflict", "002", "N") // not shown on the public lists of the other tests
        val list = open(PolicyConflictListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView).adapter as PolicyQaAdapter
        val more = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitUntil("first page") { rows.data.size == 20 }
        offline()
        // autoLoadMore starts a load, which fails while offline.
        assertTrue(more.autoLoadMore())
        waitUntil("failed load ends") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); more.state == RefreshState.None }
        online()
        assertTrue(more.autoLoadMore())
        // Back online, the next pull fetches the page that failed instead of skipping it, bringing
        // the list to 21.
        waitUntil("the page that failed") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); rows.data.size == 21 }
        // Newest first: 纠纷21 down to 纠纷1.
        assertEquals((21 downTo 1).map { "纠纷$it" }, rows.data.map { it.title })
    }

    @Test
    fun replyRankOpensADepartmentWithItsLetters() {
        tap(policyTab().findViewById(R.id.lReplyRank))
        val rank = follow(ReplyRankActivity::class.java)
        waitUntil("ranking") { "市交通运输局" in visibleTexts(rank) }
        // each row's rate is its replies over its letters, the highest first
        val rows = rank.findViewById<RecyclerView>(R.id.recycle).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        // Only the digits of each count's label are kept. rate is replies*100/letters in integer
        // division, or 0 with no letters; 7 letters and 5 replies give 71, shown as 回复率: 71%.
        val rates = rows.map { row ->
            val (letters, replies) = listOf(R.id.txtWordCount, R.id.txtReplyCount).map { row.findViewById<TextView>(it).text.filter(Char::isDigit).toString().toInt() }
            (if (letters == 0) 0 else replies * 100 / letters).also { assertEquals("回复率: $it%", row.findViewById<TextView>(R.id.txtRatReply).text.toString()) }
        }
        assertEquals(rates.sortedDescending(), rates)
        rank.tapText("市交通运输局")
        val department = follow(PolicyDetailActivity::class.java)
        waitUntil("department letters") { visibleTexts(department).containsAll(listOf("负责交通运输管理。", "夜班公交何时开通？")) }
        department.tapText("夜班公交何时开通？")
        // The department's letter opens with id "1".
        assertEquals("1", started()!!.getStringExtra("id"))
    }

    @Test
    fun gridReportsFilterByDepartment() {
        val news = open(PolicyNewsActivity::class.java)
        val rows = news.findViewById<RecyclerView>(R.id.recyclerView)
        // The reports load from the server before the filter is used.
        waitUntil("reports") { rows.childCount > 0 }
        news.tap(R.id.txtBranch)
        news.popup().tapText("市教育局")
        // After filtering, every row belongs to 市教育局.
        waitUntil("filtered") { "学校门口交通拥堵" in visibleTexts(news) && (rows.adapter as PolicyQaAdapter).data.all { it.branchName == "市教育局" } }
        news.tap(R.id.txtSearch)
        // The search button marks its opener as policy in the FROM extra.
        assertEquals("policy", started()!!.getStringExtra(SearchResultActivity.FROM))
    }

    @Test
    fun myLettersAreSplitIntoDoneAndOpen() {
        val user = loginNewMember()
        val done = letter(user, "垃圾清运不及时")
        letter(user, "小区停车难")
        server.answerLetter(done, "已增加清运频次。", "清运表.png", null)
        val mine = open(MyReplyActivity::class.java)
        // The two list fragments in order: index 0 holds finished letters, index 1 open ones.
        val pages = mine.supportFragmentManager.fragments.filterIsInstance<cn.kf.newsclient.module.policy.fragment.PolicyListFragment>().map { it.requireView() }
        waitUntil("done tab") { "垃圾清运不及时" in visibleTexts(pages[0]) }
        mine.tapText("未办结")
        waitUntil("open tab") { "小区停车难" in visibleTexts(pages[1]) }
        // Each letter shows only in its own tab.
        assertTrue("小区停车难" !in visibleTexts(pages[0]) && "垃圾清运不及时" !in visibleTexts(pages[1]))
        assertTrue(visibleTexts(mine).containsAll(listOf("已办结", "未办结")))
    }

    /** The disclosure list and its request form, opened from the policy tab, with the captcha loaded. */
    private fun disclosureForm(): Pair<ApplyOpenActivity, ApplyOpenSubmitActivity> {
        loginNewMember()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The disclosure list is opened from the policy tab.
        tap(policyTab().findViewById(R.id.lApplyOpen))
        val list = follow(ApplyOpenActivity::class.java)
        waitUntil("departments") { "市教育局" in visibleTexts(list) }
        list.tap(R.id.txtRight)
        val form = follow(ApplyOpenSubmitActivity::class.java)
        // picCookie is filled once the captcha loads; the form is returned only after that, so
        // server.lastCaptcha matches it.
        waitUntil("captcha") { form.picCookie.isNotEmpty() }
        return list to form
    }

    @Test
    fun disclosureRequestIsSubmittedWithCaptcha() {
        val (list, form) = disclosureForm()
        // The captcha field takes the code the test server issued last.
        for ((id, value) in listOf(R.id.etPName to "赵六", R.id.etPCompanyName to "某公司", R.id.etPId to "110101199001011234",
                R.id.etPPhone to "13800009999", R.id.etAdress to "人民路1号", R.id.etInfoTitle to "招生计划", R.id.etInfoNumber to "教〔2024〕1号",
                R.id.etInfoContent to "2024年招生计划全文", R.id.etInfoUse to "了解政策", R.id.etAuth to server.lastCaptcha())) form.type(id, value)
        form.tap(R.id.lBranch)
        form.popup().tapText("市政府办公室")
        form.tap(R.id.lIdenitfer)
        form.popup().tapText("身份证")
        // The access and provide methods are picked by their labels.
        form.tapText("邮寄")
        form.tapText("电子")
        form.tap(R.id.btnEnter)
        waitUntil("form closes") { form.isFinishing }
        // The list shows the new request after the form closes.
        waitUntil("request listed") { "招生计划" in visibleTexts(list) }
        val stored = get("/front/front/applicationpub/branchApplicationList").getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject
        // The first stored request carries the chosen methods.
        assertEquals(listOf("邮寄", "电子"), listOf(stored["accessName"].asString, stored["provideName"].asString))
    }

    @Test
    fun organisationDisclosureRequestKeepsItsContactPerson() {
        val (list, form) = disclosureForm()
        // rbCivilN switches the form to an organisation, whose fields are filled next.
        form.tap(R.id.rbCivilN)
        for ((id, value) in listOf(R.id.etOName to "某公司", R.id.etOcode to "91410200MA00000000", R.id.etOperson to "王法人",
                R.id.etOPersonName to "李联系", R.id.etOPersonPhone to "13800008888", R.id.etAdress to "人民路2号", R.id.etInfoTitle to "用地规划",
                R.id.etInfoNumber to "规〔2024〕2号", R.id.etInfoContent to "用地规划全文", R.id.etInfoUse to "项目申报", R.id.etAuth to server.lastCaptcha())) form.type(id, value)
        form.tap(R.id.lBranch)
        form.popup().tapText("市政府办公室")
        form.tap(R.id.btnEnter)
        waitUntil("request listed") { "用地规划" in visibleTexts(list) }
        // The request is found by its title rather than by its position in the list.
        val stored = get("/front/front/applicationpub/branchApplicationList").getAsJsonObject("data").getAsJsonArray("data")
            .map { it.asJsonObject }.first { it["title"].asString == "用地规划" }
        // The legal person and the contact person are stored in separate fields.
        assertEquals(listOf("王法人", "李联系"), listOf(stored["legalPerson"].asString, stored["contractPerson"].asString))
    }
}
