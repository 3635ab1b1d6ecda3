/*
 * Drives the app's video channels and its video, video group, short video, audio, audio group and
 * interview screens under Robolectric, against the test `server` that serves the content JSON and
 * the member API. Detail screens are opened with the Intent that NewsJumpUtil builds for a content
 * id, and the result is checked twice: in the views, and in the server's own JSON, read over
 * OkHttp with the stored user token. The helpers share one order. A tap opens a popup, `popup`
 * finds it, and `sendComment` or `copyLink` then works inside it. Tests that like, collect,
 * comment or follow call `loginNewMember` first, and `actionsNeedLogin` checks what happens
 * without a login.
 */
package cn.kf.newsclient.video

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.audio.MusicService
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.mine.activity.PersonCenterActivity
import cn.kf.newsclient.module.news.activity.AudioDetailActivity
import cn.kf.newsclient.module.news.activity.ShortCutDetailActivity
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.module.video.fragment.VideoFragment
import cn.kf.newsclient.module.video.fragment.VideoTabSelectFragment
import cn.kf.newsclient.util.CommonUtil
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.SPUtils
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.core.BasePopupView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Video channels, video / video group / short video / audio / audio group / interview detail screens. */
@Config(qualifiers = "w360dp-h780dp")
class VideoAudioTest : AppTestBase() {

    /**
     * A getter, so each use reads the current Robolectric application rather than one captured
     * when the test class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The Intent NewsJumpUtil starts for a seed item. */
    private fun jump(type: String, id: Int, uid: String = "0"): Intent {
        // A bare Activity is set up only to act as the caller. Robolectric records the start
        // instead of launching the screen, so `nextStartedActivity` hands back the Intent. For
        // example, `jump("Video", 1005, "501")` gives the Intent for /json/content/1005.json with
        // contributor 501.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewsJumpUtil.jumpTo(from, type, "${server.baseUrl}/json/content/$id.json", contributeUID = uid)
        return shadowOf(from).nextStartedActivity
    }

    /**
     * `launch` takes the class name from the intent's component, so the intent must be explicit;
     * the cast assumes that class is an Activity.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * `click` asserts that `performClick` returned true, meaning a click listener ran, so tapping
     * a view with no listener fails the test at once.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** Taps [id] again after the 300 ms the app's click guard ignores. */
    private fun Activity.clickAgain(id: Int) {
        Thread.sleep(300)
        click(id)
    }

    /**
     * Gives "" when no toast has been shown or its view has no message text, so a wait on an
     * expected message keeps polling instead of throwing.
     */
    private fun lastToast(): String =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    /**
     * Looks only at the direct children of the content frame and takes the last BasePopupView,
     * which is the one added most recently; null when there is none.
     */
    private fun popup(a: Activity): BasePopupView? =
        a.findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
            .filterIsInstance<BasePopupView>().lastOrNull()

    /** Writes [text] into the comment popup the screen has opened and sends it. */
    private fun sendComment(a: Activity, text: String) {
        // Waits until the popup carries et_comment, so the tap that opens the comment input must
        // come before this call.
        waitUntil("comment popup") { popup(a)?.findViewById<EditText>(R.id.et_comment) != null }
        popup(a)!!.findViewById<EditText>(R.id.et_comment).setText(text)
        popup(a)!!.findViewById<View>(R.id.btn_finish).performClick()
    }

    /** Opens the share popup with [share] and copies the link. */
    private fun copyLink(a: Activity, share: View): String {
        share.performClick()
        waitUntil("share popup") { popup(a)?.findViewById<View>(R.id.txtLink) != null }
        popup(a)!!.findViewById<View>(R.id.txtLink).performClick()
        // Reads the first item of the primary clip, so it throws if the link tap copied nothing.
        return (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
    }

    private fun serverData(path: String): JsonObject {
        // The token header comes from SPUtils, so member lists and like state are those of whoever
        // is logged in at the time.
        val request = Request.Builder().url(server.baseUrl + path).header("token", SPUtils.getUserToken()).build()
        // Blocking call on the test thread; it returns the response's top-level "data" object.
        return Gson().fromJson(OkHttpClient().newCall(request).execute().body()!!.string(), JsonObject::class.java).getAsJsonObject("data")
    }

    /**
     * Reads the array at data.data and takes `field` as a string from each element;
     * `comments(1005)` gives the content of each comment on item 1005, in server order.
     */
    private fun serverList(path: String, field: String) =
        serverData(path).getAsJsonArray("data").map { it.asJsonObject[field].asString }

    /** Titles in the logged-in member's list at [path] on the server. */
    private fun memberList(path: String) = serverList(path, "title")

    private fun comments(id: Int) = serverList("/front/front/kf/comments?contentID=$id", "content")

    /** Likes the item on [a] and waits until it shows the server's like count. */
    private fun like(a: Activity, id: Int) {
        a.click(R.id.ivLike)
        waitUntil("liked") {
            val count = serverData("/front/front/contents/$id/collect")["likeCount"].asInt
            // Passes only when the server reports isLike and the bottom label shows the server's
            // count as plain text; a likeCount of 1 needs the label to read "1".
            serverData("/front/front/contents/$id/collect")["isLike"].asBoolean && a.text(R.id.tvBottomLikeNum) == "$count"
        }
    }

    /**
     * "" when the player has no data source yet, so waits on the URL simply keep polling.
     */
    private fun playerUrl(a: Activity) = a.findViewById<JzvdStd>(R.id.video_player).jzDataSource?.currentUrl?.toString() ?: ""

    @Test
    fun videoChannels() {
        loginNewMember()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity hosts exactly one VideoFragment (`single` fails otherwise); it is found
        // before the video tab is tapped.
        val videoTab = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VideoFragment>().single()
        // The channel titles load from the server, so the tabs are read only once all three have
        // arrived.
        waitUntil("channels") { videoTab.titleList.size == 3 }
        main.findViewById<View>(R.id.navigation_video).performClick()
        val video = videoTab.requireView()
        val tabs = video.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("本地视频", "视频", "短视频"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })

        // the local feed: one video a page with like, collect, comment and share
        val feed = { videoTab.childFragmentManager.fragments.filterIsInstance<VideoTabSelectFragment>().single().view?.findViewById<RecyclerView>(R.id.recycle) }
        // The feed is looked up again on each check because the channel fragment's view can still
        // be null; `childCount` counts the rows that are laid out.
        waitUntil("feed") { (feed()?.childCount ?: 0) > 0 }
        settle() // the first item's like and collect state loads
        val row = feed()!!.getChildAt(0)
        assertEquals("本地：古城墙夜景", row.text(R.id.tv_content))
        row.findViewById<View>(R.id.cb_like).performClick()
        // The like is proved on the server: the member's like list holds exactly this title.
        waitUntil("liked") { memberList("/front/front/like/member") == listOf("本地：古城墙夜景") }
        row.findViewById<View>(R.id.tvCollection).performClick()
        waitUntil("collected") { lastToast() == "收藏成功!" }
        assertEquals(listOf("本地：古城墙夜景"), memberList("/front/front/member/favorites"))
        // A second tap on collect within the click guard's interval would be ignored. After the
        // wait it toggles the favourite off again.
        Thread.sleep(300)
        row.findViewById<View>(R.id.tvCollection).performClick()
        waitUntil("un-collected") { memberList("/front/front/member/favorites").isEmpty() }
        row.findViewById<View>(R.id.tv_comment_number).performClick()
        waitUntil("comment list") { popup(main)?.findViewById<View>(R.id.recycle) != null }
        // The comment list popup's tvComment opens the input popup, which `sendComment` then finds
        // as the last popup.
        popup(main)!!.findViewById<View>(R.id.tvComment).performClick()
        sendComment(main, "夜景真美")
        waitUntil("commented") { lastToast() == "评论成功" }
        assertTrue(comments(1020).contains("夜景真美"))
        popup(main)!!.dismiss()
        // Share links follow /html/<id>.html, here for content 1020.
        assertEquals("${server.baseUrl}/html/1020.html", copyLink(main, row.findViewById(R.id.tv_share)))

        // another channel lists its videos; search and the person centre open from the header
        tabs.getTabAt(1)!!.select()
        waitUntil("video channel") { visibleTexts(video).contains("航拍：城市新地标") }
        video.findViewById<View>(R.id.ivSearch).performClick()
        // `nextStartedActivity` removes each recorded start as it is read, so the two header taps
        // are checked in order.
        assertEquals(SearchResultActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        video.findViewById<View>(R.id.ivMine).performClick()
        assertEquals(PersonCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun videoChannelRowsPlayTheirVideoInTheList() {
        // No login here; the channel list and its players load without one.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val videoTab = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VideoFragment>().single()
        waitUntil("channels") { videoTab.titleList.size == 3 }
        main.findViewById<View>(R.id.navigation_video).performClick()
        val video = videoTab.requireView()
        video.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitUntil("video channel") { visibleTexts(video).contains("航拍：城市新地标") }
        // Lists a view and all its descendants, depth first.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        // Keeps only players that are shown. The list must hold exactly one, playing content 1005,
        // so a second visible player or none fails the test.
        val players = views(video).filter { it.id == R.id.LVVideoPlayer && it.isShown }.map { (it as JzvdStd).jzDataSource.currentUrl.toString() }
        assertEquals(listOf("${server.baseUrl}/media/c1005.mp4"), players)
    }

    @Test
    fun videoDetail() {
        loginNewMember()
        // Contributor 501 gives the screen a "+ 关注" button, which after the tap must read "已关注".
        val a = launch(jump("Video", 1005, "501"))
        waitUntil("detail") { visibleTexts(a).containsAll(listOf("航拍：城市新地标", "城区融媒", "+ 关注")) }
        assertEquals("${server.baseUrl}/media/c1005.mp4", playerUrl(a))
        like(a, 1005)
        a.click(R.id.ivCollect)
        waitUntil("collected") { lastToast() == "收藏成功!" }
        a.click(R.id.txtSubscribe)
        waitUntil("followed") { a.text(R.id.txtSubscribe) == "已关注" }
        a.click(R.id.tvComment)
        sendComment(a, "拍得真好")
        // The bottom comment count must equal the number of comments the server now holds for
        // 1005.
        waitUntil("comment") { visibleTexts(a).contains("拍得真好") && a.text(R.id.tvBottomCommentNum) == "${comments(1005).size}" }
        assertEquals("${server.baseUrl}/html/1005.html", copyLink(a, a.findViewById(R.id.ivShare)))
        assertEquals(listOf("航拍：城市新地标"), memberList("/front/front/member/favorites"))
    }

    @Test
    fun videoReplyRefusedForAnEndedSessionIsNotShownAndAsksForLogin() {
        // `loginNewMember` returns the login JSON; its access_token is kept so that session can be
        // ended later.
        val token = loginNewMember().get("access_token").asString
        // The first comment is posted straight to the server, so the screen lists it and has a
        // reply button when it opens.
        post("/front/front/comments", "token" to token, "ContentID" to "1005", "CmntContent" to "画面清晰")
        val a = launch(jump("Video", 1005, "501"))
        waitUntil("comment") { "画面清晰" in visibleTexts(a) }
        // `findViewById` on the list finds the first matching row in depth-first order, which is
        // the reply button of the comment posted above.
        a.findViewById<RecyclerView>(R.id.rvComment).findViewById<View>(R.id.txtReply).performClick()
        // The session is ended before the reply is sent, so the server refuses the reply.
        server.signInElsewhere(token)
        sendComment(a, "确实清晰")
        waitUntil("login asked") { shadowOf(a).nextStartedActivity?.component?.className == LoginActivity::class.java.name }
        // The refused reply is neither shown nor stored, and the screen asks for a login instead.
        assertTrue("确实清晰" !in visibleTexts(a) && "确实清晰" !in comments(1005))
        // nor does it come back with the next comment, after logging in again
        loginNewMember()
        a.click(R.id.tvComment)
        sendComment(a, "再来一条")
        waitUntil("comment") { "再来一条" in visibleTexts(a) }
        assertTrue("确实清晰" !in visibleTexts(a))
    }

    @Test
    fun videoGroupDetail() {
        loginNewMember()
        val a = launch(jump("VideoGroup", 1006))
        val chapters = a.findViewById<RecyclerView>(R.id.recycler_chapter)
        // Content 1006 has two chapters, and the first one, content 1005, plays on open.
        waitUntil("chapters") { chapters.childCount == 2 }
        waitUntil("header") { visibleTexts(a).containsAll(listOf("视频合集目录 (共2集)", "示例电视台")) }
        assertEquals("${server.baseUrl}/media/c1005.mp4", playerUrl(a))
        chapters.getChildAt(1).findViewById<View>(R.id.rlItemView).performClick()
        // No wait here: picking a chapter must switch the player's URL within the click itself.
        assertEquals("${server.baseUrl}/media/c1011.mp4", playerUrl(a))
        waitUntil("chapter description") { visibleTexts(a).contains("垃圾分类小知识。") }
        a.click(R.id.tvComment)
        sendComment(a, "系列不错")
        // The header count is the server's comment total in brackets; with 3 comments it must read
        // "(3)".
        waitUntil("comment count") { comments(1006).contains("系列不错") && a.text(R.id.txtTopCount) == "(${comments(1006).size})" }
        a.click(R.id.lTopComment)
        waitUntil("comments") { visibleTexts(a).contains("系列不错") }
        // the header's episode strip moves likes to the episode, a content of its own
        a.findViewById<RecyclerView>(R.id.recycleRelate).getChildAt(1).findViewById<View>(R.id.rlItemView).performClick()
        // Row 1 of the episode strip selects content 1011, so this like is checked against 1011
        // and not against the group 1006.
        like(a, 1011)
        // The share link stays the group's own, 1006, after an episode is picked.
        assertEquals("${server.baseUrl}/html/1006.html", copyLink(a, a.findViewById(R.id.ivShare)))
        // ivShare was just tapped inside `copyLink`, so this tap goes through `clickAgain` to pass
        // the click guard.
        a.clickAgain(R.id.ivShare)
        waitUntil("share popup") { popup(a)?.findViewById<View>(R.id.txtWX) != null }
        popup(a)!!.findViewById<View>(R.id.txtWX).performClick()
        // Sharing to WeChat with no WeChat client installed only shows the
        // share_uninstall_wx_client toast.
        waitUntil("share answer") { lastToast() == a.getString(R.string.share_uninstall_wx_client) }
    }

    @Test
    fun videoGroupCommentBoxTakesATap() {
        loginNewMember()
        val a = launch(jump("VideoGroup", 1006))
        val box = a.findViewById<TextView>(R.id.tvComment)
        // The box is used only after its text is empty, and `touch` is used instead of
        // `performClick`, so the popup must open from a touch.
        waitUntil("comments open") { box.text.isEmpty() }
        touch(box)
        waitUntil("comment popup") { popup(a)?.findViewById<EditText>(R.id.et_comment) != null }
    }

    @Test
    fun shortVideoDetail() {
        loginNewMember()
        // The short video screen is started directly with its jsonLink extra, without going
        // through NewsJumpUtil.
        val a = launch(Intent(app, ShortCutDetailActivity::class.java).putExtra("jsonLink", "${server.baseUrl}/json/content/1011.json"))
        waitUntil("player") { playerUrl(a) == "${server.baseUrl}/media/c1011.mp4" }
        like(a, 1011)
        a.click(R.id.ivCollect)
        waitUntil("collected") { lastToast() == "收藏成功!" }
        a.click(R.id.tvComment)
        sendComment(a, "学到了")
        waitUntil("commented") { lastToast() == "评论成功" }
        assertTrue(comments(1011).contains("学到了"))
        assertEquals(listOf("一分钟看懂垃圾分类"), memberList("/front/front/member/favorites"))
    }

    /** The music service the audio screen binds to. */
    private fun musicService(): ServiceController<MusicService> {
        // The service is created by Robolectric, and its binder is registered for the MusicService
        // intent. An activity that binds to that component then gets this instance, so this must
        // run before the audio screen is built.
        val service = Robolectric.buildService(MusicService::class.java).create()
        val intent = Intent(app, MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, MusicService::class.java),
            service.get().onBind(intent))
        return service
    }

    @Test
    fun audioDetail() {
        loginNewMember()
        val service = musicService()
        val controller = Robolectric.buildActivity(AudioDetailActivity::class.java, jump("Audio", 1004)).setup()
        val a = controller.get()
        waitUntil("detail") { visibleTexts(a).containsAll(listOf("早间新闻播报", "示例广播", "每日早间新闻。")) }
        // `idleFor` moves the main looper's clock forward, running the progress updates and
        // playback posted in that span.
        val clock = shadowOf(Looper.getMainLooper())
        val player = service.get().mediaPlayer!!
        val seekBar = a.findViewById<SeekBar>(R.id.seekBar)

        // plays once loaded, pause part way, the position is shown; a drag seeks; play on to the end
        waitUntil("duration") { a.text(R.id.txtEnd) == "01:00" && seekBar.max == 60_000 }
        clock.idleFor(Duration.ofSeconds(10))
        a.clickAgain(R.id.ivPause)
        val at = player.currentPosition
        // After 10 s and a pause, the position must be at least 10000 ms, short of the end, and
        // the player must have stopped.
        assertTrue(at in 10_000 until 60_000 && !player.isPlaying)
        // The start label shows whole seconds; at 12500 ms it must equal `CommonUtil.getTime(12)`.
        waitUntil("progress") { seekBar.progress == at.toInt() && a.text(R.id.txtStart) == CommonUtil.getTime(at.toInt() / 1000) }
        val y = seekBar.height / 2f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to seekBar.width / 2f, MotionEvent.ACTION_UP to seekBar.width / 2f))
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        // A drag from the left edge to half the width must seek near the middle of 60000 ms. The
        // window of 20000–40000 allows for the bar's padding, and the player's position must equal
        // the progress exactly.
        assertTrue(player.currentPosition in 20_000L..40_000L && player.currentPosition == seekBar.progress.toLong())
        assertEquals(CommonUtil.getTime(seekBar.progress / 1000), a.text(R.id.txtStart))
        a.clickAgain(R.id.ivPause)
        // Resumes, then lets 60 s pass, which runs past the end of the track.
        clock.idleFor(Duration.ofSeconds(60))
        // At the end the activity must hold status 3, with the label back at "00:00" and the bar
        // back at 0.
        waitUntil("completed") { (a as AudioDetailActivity).audioStatus == 3 && a.text(R.id.txtStart) == "00:00" && seekBar.progress == 0 }

        like(a, 1004)
        a.click(R.id.lTopComment)
        a.click(R.id.tvComment)
        sendComment(a, "每天都听")
        waitUntil("comment shown") { comments(1004).contains("每天都听") && visibleTexts(a).contains("每天都听") }
        assertEquals("${server.baseUrl}/html/1004.html", copyLink(a, a.findViewById(R.id.ivShare)))
        // The activity is destroyed before the service controller unbinds.
        controller.destroy()
        service.unbind()
    }

    @Test
    fun audioGroupDetail() {
        // No login; the group screen, its description and its empty comment tab load without one.
        val a = launch(jump("AudioGroup", 1007))
        waitUntil("list") { visibleTexts(a).containsAll(listOf("民生热线合集", "第一期：供暖", "第二期：停车")) }
        a.findViewById<View>(R.id.txtAbout).performClick()
        waitUntil("description") { visibleTexts(a).contains("热线节目回放。") }
        a.findViewById<View>(R.id.lTopComment).performClick()
        waitUntil("comments") { visibleTexts(a).contains("暂无评论，快来抢沙发吧") }
        a.findViewById<View>(R.id.txtAudio).performClick()
        // The list is looked up inside nav_host_fragment on each check, because txtAudio changes
        // which fragment that host shows.
        val list = { a.findViewById<View>(R.id.nav_host_fragment).findViewById<RecyclerView>(R.id.recyclerView) }
        waitUntil("rows") { list().childCount == 2 && visibleTexts(list()).contains("第二期：停车") }
        list().getChildAt(1).findViewById<View>(R.id.imgDownload).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(AudioDetailActivity::class.java.name, next.component!!.className)
        // The service is registered before the picked audio screen is launched, so that screen
        // binds to it.
        val service = musicService()
        val audio = launch(next)
        waitUntil("picked audio") { audio.text(R.id.tvAudioTitle) == "第二期：停车" && visibleTexts(audio).contains("停车问题") }
        // The media player must hold the second episode's mp3, not the first one's.
        assertEquals("${server.baseUrl}/media/c1007-2.mp3", service.get().mediaPlayer!!.dataSource)
    }

    @Test
    fun interviewDetail() {
        val ended = launch(jump("Interview", 1008))
        // Content 1008 is an interview that has ended; it shows that state and plays its
        // recording.
        waitUntil("ended") { ended.text(R.id.txtPNotState) == "已结束" && visibleTexts(ended).contains("老旧小区改造进展") }
        assertEquals("${server.baseUrl}/media/c1008.mp4", playerUrl(ended))
        ended.findViewById<View>(R.id.lTopComment).performClick()
        waitUntil("comments") { ended.findViewById<View>(R.id.nav_host_fragment).findViewById<View>(R.id.recyclerView) != null }

        // Content 1019 is one that has not started yet.
        val notStarted = launch(jump("Interview", 1019))
        waitUntil("not started") { visibleTexts(notStarted).containsAll(listOf("未开始", "夜市与商圈规划")) }
    }

    @Test
    fun commentInputChecks() {
        loginNewMember()
        val a = launch(jump("Video", 1005))
        waitUntil("detail") { visibleTexts(a).contains("航拍：城市新地标") }
        val before = comments(1005)
        a.click(R.id.tvComment)
        // An empty comment is rejected with a toast, and nothing is sent.
        sendComment(a, "")
        assertEquals("请输入评论内容", lastToast())
        val input = popup(a)!!.findViewById<EditText>(R.id.et_comment)
        // 127 characters are typed, but the field keeps only 126.
        input.setText("长".repeat(127))
        assertEquals(126, input.text.length)
        // The popup stays open, and the server's comments are unchanged.
        assertTrue(popup(a) != null && comments(1005) == before)
    }

    @Test
    fun actionsNeedLogin() {
        // With no stored user info, each of like, collect and comment must start LoginActivity
        // instead of acting.
        SPUtils.userInfo = ""
        val a = launch(jump("Video", 1005))
        waitUntil("detail") { visibleTexts(a).contains("航拍：城市新地标") }
        for (id in listOf(R.id.ivLike, R.id.ivCollect, R.id.tvComment)) {
            a.click(id)
            assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }
}
