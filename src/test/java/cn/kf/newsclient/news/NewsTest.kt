/*
 * Robolectric UI tests for the news tab, each hosting NewsFragment in a bare AppCompatActivity and
 * driving it against the test server named by server.baseUrl. A test may first store a channel
 * list through select(), then openNews() adds the fragment and waits for its tabs, and page() taps
 * a tab and returns the view of the fragment the pager then shows. Taps are found by visible text
 * in a depth-first walk of the view tree, and swipes and drags are built from synthetic
 * MotionEvents. Screens that get opened are not shown; started() takes the next recorded intent,
 * so each click that opens a screen is checked in the same order it happened.
 */
package cn.kf.newsclient.news

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import cn.kf.newsclient.module.mine.activity.PersonCenterActivity
import cn.kf.newsclient.module.news.activity.ArticleDetailActivity
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.news.activity.AudioDetailActivity
import cn.kf.newsclient.module.news.activity.AudioGroupDetailActivity
import cn.kf.newsclient.module.news.activity.DigitalDetailActivity
import cn.kf.newsclient.module.news.activity.ImagesDetailActivity
import cn.kf.newsclient.module.news.activity.LinkActivity
import cn.kf.newsclient.module.news.activity.PlayingDetailActivity
import cn.kf.newsclient.module.news.activity.ShortCutDetailActivity
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.news.fragment.NewsFragment
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.module.topic.TopicListActivity
import cn.kf.newsclient.module.video.activity.VideoDetailActivity
import cn.kf.newsclient.module.video.activity.VideoGroupDetailActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.widget.digitalpaper.HotArea
import com.fenvoza.zvmodule.net.RetrofitSourceManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The news tab: channel tabs and their manager, the home feed, followed accounts, channel pages and the e-paper. */
@Config(qualifiers = "w400dp-h3000dp")
class NewsTest : AppTestBase() {

    @Test
    fun channelTabsComeFromTheServerAndTheTopButtonsOpenTheirScreens() {
        val a = openNews()
        // The tab order comes from the server list with the two local channels first, and current
        // item 1 means the second tab is the one selected at start.
        assertEquals(listOf("关注", "首页", "要闻", "本地", "视频", "县区"), tabs(a))
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
        a.findViewById<View>(R.id.llSearch).performClick()
        // started() consumes the intent, so the next check sees only what the following click
        // opens.
        assertEquals(SearchResultActivity::class.java.name, started().component!!.className)
        a.findViewById<View>(R.id.ivPersonCenter).performClick()
        assertEquals(PersonCenterActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun channelManagerAddsRemovesAndDragsChannelsAndTheOrderIsShownAfterARestart() {
        val a = openNews()
        // The menu button shows the channel manager as a DialogFragment tagged "CHANNEL" in
        // NewsFragment's child fragment manager; settle gives it time to appear before the lookup.
        a.findViewById<View>(R.id.ivHomeMenu).performClick()
        settle(100)
        val dialog = (news(a).childFragmentManager.findFragmentByTag("CHANNEL") as DialogFragment).requireView()
        assertTrue(visibleTexts(dialog).containsAll(listOf("频道管理", "我的频道", "更多频道", "民生")))
        // Only in edit mode does a tap on an entry under more channels move it into my channels,
        // where it is appended after the last tab.
        click(dialog, "编辑")
        click(dialog, "民生")
        assertEquals(listOf("关注", "首页", "要闻", "本地", "视频", "县区", "民生"), tabs(a))
        (text(dialog, "视频").parent as View).findViewById<View>(R.id.ivDelete).performClick()
        // The delete icon is found in the parent of the channel's label, and the tabs are read
        // only after the list has settled.
        settle(100)
        assertEquals(listOf("关注", "首页", "要闻", "本地", "县区", "民生"), tabs(a))
        // The 本地 cell is dropped on the 要闻 cell, so the two swap and the tabs follow at once.
        drag(dialog.findViewById(R.id.recyclerView), cell(dialog, "本地"), cell(dialog, "要闻"))
        assertEquals(listOf("关注", "首页", "本地", "要闻", "县区", "民生"), tabs(a))
        // Closing the dialog and then opening a fresh activity with no select() call shows that
        // the new order was stored, not only held in the open fragment.
        dialog.findViewById<View>(R.id.llLeftBack).performClick()
        settle(100)
        assertEquals(listOf("关注", "首页", "本地", "要闻", "县区", "民生"), tabs(openNews()))
    }

    @Test
    fun homeFeedShowsBannerIconsAndAccountsAndOpensEveryKindOfItem() {
        val a = openNews()
        val home = page(a, "首页")
        // The recommended accounts row is taken as the sign that the whole home feed has been
        // bound.
        waitText(home, "推荐本地号")
        assertTrue(visibleTexts(home).containsAll(listOf("数字报", "县区", "专题", "H5", "城区融媒", "郊县发布", "广告")))
        // For example, content(1001) gives baseUrl + "/json/content/1001.json", the jsonLink every
        // detail screen is expected to receive.
        val content = { id: Int -> server.baseUrl + "/json/content/$id.json" }
        // The first descendant of the banner that has a click listener stands for its first slide.
        home.findViewById<View>(R.id.banner1).let { b -> all(b).first { it.hasOnClickListeners() }.performClick() }
        opens(ArticleDetailActivity::class.java, "jsonLink" to content(1001))
        click(home, "县区")
        opens(LinkActivity::class.java, "link" to server.baseUrl + "/html/xq.html")
        click(home, "城区融媒")
        opens(LocalDetailActivity::class.java, "id" to "1")
        // Each title maps to the expected screen class and jsonLink, and every entry is clicked
        // and checked in turn.
        mapOf(
            "市区新建三座城市公园" to (ArticleDetailActivity::class.java to content(1001)),
            "图集：五一假期旅游热" to (ImagesDetailActivity::class.java to content(1018)),
            "早间新闻播报" to (AudioDetailActivity::class.java to content(1004)),
            "航拍：城市新地标" to (VideoDetailActivity::class.java to content(1005)),
            "城市记忆系列视频" to (VideoGroupDetailActivity::class.java to content(1006)),
            "在线访谈：聊聊老旧小区改造" to (PlayingDetailActivity::class.java to content(1008))
        ).forEach { (title, screen) ->
            click(home, title)
            opens(screen.first, "jsonLink" to screen.second)
        }
        // The ad tapped may be either of two the server offers, so title and path are joined with
        // the base URL removed and compared with both pairs; the failure message shows the actual
        // pair.
        click(home, "广告")
        val ad = started()
        assertEquals(LinkActivity::class.java.name, ad.component!!.className)
        assertTrue(ad.getStringExtra("title") + " " + ad.getStringExtra("link"), listOf("首页广告 /html/1010.html", "启动广告 /html/1009.html")
            .contains(ad.getStringExtra("title") + " " + ad.getStringExtra("link")!!.removePrefix(server.baseUrl)))
        // the topics come after the recommended list
        home.findViewById<RecyclerView>(R.id.recyclerView).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        // Only reachable after the scroll above has bound the last rows.
        click(home, "专题：乡村振兴在行动")
        opens(TopicListActivity::class.java, "jsonLink" to server.baseUrl + "/json/topic/1012.json")
        click(home, "专题：文明城市创建")
        opens(LinkActivity::class.java, "link" to server.baseUrl + "/html/1010.html", "title" to "专题：文明城市创建")
    }

    @Test
    fun followedAccountsFeedAsksToLogInThenListsTheAccountsFollowedOnTheHomeFeed() {
        // A fresh activity with no member logged in shows the login prompt on the followed page.
        val loggedOut = page(openNews(), "关注")
        assertTrue(visibleTexts(loggedOut).contains("登录后查看关注的内容"))
        click(loggedOut, "去登录")
        assertEquals(LoginActivity::class.java.name, started().component!!.className)

        loginNewMember()
        val a = openNews()
        // Once logged in, the followed page first reports that no account is followed.
        waitText(page(a, "关注"), "还没有关注任何本地号")
        val home = page(a, "首页")
        (waitText(home, "城区融媒").parent as View).findViewById<View>(R.id.ivAttention).performClick()
        // Following 城区融媒 from the home feed is enough for its news to show on the followed page.
        waitText(page(a, "关注"), "城区：社区食堂开门迎客")
    }

    @Test
    fun channelPagesListTheirNewsAndOpenIt() {
        // The stored channels put these tabs after 关注 and 首页, in this order.
        val a = openNews("本地", "县区", "H5", "短视频", "视频", "民生")
        val local = page(a, "本地")
        assertTrue(visibleTexts(local.findViewById<View>(R.id.banner1)).contains("图说：雨后的老城区"))
        click(local, "县区新闻")
        // The 县区新闻 entry on the local page opens the list for catalog 15.
        opens(ArticleListActivity::class.java, "jsonLink" to server.baseUrl + "/json/catalog/15/index.json")
        val counties = page(a, "县区")
        waitText(counties, "【郊县】郊县：草莓采摘季到来")
        // Tapping the 城区 filter reloads the list, so the test waits for the 郊县 item to leave
        // before checking the 城区 one.
        click(counties, "城区")
        waitUntil("county list") { !visibleTexts(counties).contains("【郊县】郊县：草莓采摘季到来") }
        assertTrue(visibleTexts(counties).contains("【城区】城区：社区食堂开门迎客"))
        click(page(a, "H5"), "H5：一图读懂政府工作报告")
        opens(LinkActivity::class.java, "link" to server.baseUrl + "/html/1009.html")
        val shorts = page(a, "短视频")
        // Short videos are laid out in a two-column grid.
        assertEquals(2, (shorts.findViewById<RecyclerView>(R.id.recycle).layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        click(shorts, "一分钟看懂垃圾分类")
        opens(ShortCutDetailActivity::class.java, "jsonLink" to server.baseUrl + "/json/content/1011.json")
        click(page(a, "视频"), "城市记忆系列视频")
        opens(VideoGroupDetailActivity::class.java, "jsonLink" to server.baseUrl + "/json/content/1006.json")
        click(page(a, "民生"), "民生热线合集")
        opens(AudioGroupDetailActivity::class.java, "jsonLink" to server.baseUrl + "/json/content/1007.json")
    }

    @Test
    fun ePaperShowsPagesWithHotAreasAndPicksPapersAndPeriods() {
        // The paper picker, page title and date label must all show before the page image is read.
        val a = openNews("数字报")
        val paper = page(a, "数字报")
        click(paper, "示例日报")
        waitText(paper, "第01版：要闻")
        text(paper, "2024-05-02")
        val hot = paper.findViewById<View>(R.id.hotView)
        // The image loads asynchronously, so the private bitmap field of the hot view is polled by
        // reflection until it is set.
        waitUntil("page image") { field(hot, "bitmap") != null }
        // one frame drawn, as on the screen, places the page image that taps are mapped onto
        hot.draw(Canvas(Bitmap.createBitmap(hot.width, hot.height, Bitmap.Config.ARGB_8888)))
        // where page pixel (200, 150), in the first article, shows: the 800×1200 page fitted whole and centred
        val scale = minOf(hot.width / 800f, hot.height / 1200f)
        // Worked example for a 400×1000 view: scale = min(0.5, 0.83) = 0.5, x = (400 − 400)/2 +
        // 100 = 100, y = (1000 − 600)/2 + 75 = 275.
        val x = (hot.width - 800 * scale) / 2 + 200 * scale
        val y = (hot.height - 1200 * scale) / 2 + 150 * scale
        // With toX equal to x no move is sent, so this is a plain tap.
        touch(hot, x, y, x)
        val detail = started()
        assertEquals(DigitalDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the tapped HotArea as a serializable extra named "bean".
        assertEquals("市区新建三座城市公园", (detail.getSerializableExtra("bean") as HotArea).areaTitle)
        // A swipe from 80% to 20% of the width, right to left, turns to the next page.
        touch(hot, hot.width * .8f, hot.height / 2f, hot.width * .2f)
        waitText(paper, "第02版：本地")

        // The paper list opens outside the paper view, so the second click searches from the
        // window's decor view.
        click(paper, "示例日报")
        click(a.window.decorView, "示例晚报")
        waitText(paper, "第01版：晚报要闻")
        // While logged out, the date picker offers only a login link, which opens LoginActivity.
        click(paper, "2024-05-02")
        click(a.window.decorView, "去登录")
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        loginNewMember()
        // After login, switching back to the daily paper lets an earlier date be picked.
        click(paper, "示例晚报")
        click(a.window.decorView, "示例日报")
        waitText(paper, "第01版：要闻")
        click(paper, "2024-05-02")
        click(a.window.decorView, "2024-05-01")
        waitText(paper, "2024-05-01")
        // The page label can change before the page data does, so the test waits until the first
        // area of the private area field belongs to the new date.
        waitUntil("page of 2024-05-01") { (field(hot, "area") as HotArea).areas[0].areaTitle == "五一假期出行提示" }
        // The same x and y as before now hit the first article of the earlier page.
        touch(hot, x, y, x)
        assertEquals("五一假期出行提示", (started().getSerializableExtra("bean") as HotArea).areaTitle)
    }

    @Test
    fun ePaperSwipesOnFromThePagePickedInTheMenu() {
        val a = openNews("数字报")
        val paper = page(a, "数字报")
        click(paper, "示例日报")
        // The page menu jumps straight to the second page.
        click(paper, "第01版：要闻")
        click(a.window.decorView, "第02版：本地")
        waitText(paper, "第02版：本地")
        val hot = paper.findViewById<View>(R.id.hotView)
        // A left-to-right swipe goes back one page, so the pager must continue from the page
        // picked in the menu.
        touch(hot, hot.width * .2f, hot.height / 2f, hot.width * .8f)
        waitText(paper, "第01版：要闻")
    }

    @Test
    fun failedAndEmptyLoadsShowLoadSirViewsAndReloadOnAClick() {
        // The live address is kept so it can be restored once the failure has been seen.
        val live = server.baseUrl
        // With the server property pointing at this local address, the test expects every load to
        // fail.
        System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, "http://127.0.0.1:9")
        val a = openNews("民生", "理论")
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        // Item 2 is 民生, after 关注 and 首页; its view is read from the adapter without first tapping
        // its tab.
        waitText((pager.adapter as FragmentPagerAdapter).getItem(2).requireView(), "网络异常，点击重试")
        // The live address is restored before the retry so the reload can succeed.
        System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, live)
        val failed = page(a, "民生")
        click(failed, "网络异常，点击重试")
        waitText(failed, "民生热线合集")
        assertFalse(visibleTexts(failed).contains("网络异常，点击重试"))

        val empty = page(a, "理论")
        // The 理论 page loads but has no items, so the empty view shows.
        waitText(empty, "暂无内容")
        System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, "http://127.0.0.1:9")
        // A tap on the empty view reloads too; with the server pointed away again, the error view
        // replaces it.
        click(empty, "暂无内容")
        waitText(empty, "网络异常，点击重试")
    }

    @Test
    fun homeFeedLoadsMorePagesUntilTheEndAndARefreshStartsOver() {
        val home = page(openNews(), "首页")
        waitText(home, "推荐本地号")
        val rows = home.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        val refresh = home.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The row count after the first page is the baseline for both load-more and refresh.
        val first = rows.itemCount
        refresh.autoLoadMore()
        // Loading is done once there are more rows and the footer reports no more data.
        animate("the next page") { rows.itemCount > first && visibleTexts(refresh).contains("No More Data") }
        val all = rows.itemCount
        val titles = (rows as NewsAdapter).data.mapNotNull { it.title }.filter { it.isNotEmpty() }
        // Distinct titles show that no page was appended twice.
        assertEquals(titles.distinct(), titles)
        assertTrue(titles.containsAll(listOf("图集：五一假期旅游热", "市体育馆全民健身季开幕")))
        // At the end autoLoadMore refuses to start and the row count stays the same.
        assertFalse(refresh.autoLoadMore())
        assertEquals(all, rows.itemCount)
        refresh.autoRefresh()
        // A refresh replaces the rows with the first page only and clears the no-more-data footer.
        animate("the first page again") { rows.itemCount == first && !visibleTexts(refresh).contains("No More Data") }
    }

    @Test
    fun savedChannelsKeepTheirOrderAndChannelsGoneFromTheServerAreDropped() {
        // 旧栏目 is not on the server's list, so select() stores it as a placeholder with catalogId
        // 99 and an empty jsonLink.
        val a = openNews("民生", "县区", "旧栏目", "要闻")
        // The unknown channel is dropped from the tabs, and the rest keep their stored order.
        waitUntil("channel gone") { !tabs(a).contains("旧栏目") }
        assertEquals(listOf("关注", "首页", "民生", "县区", "要闻"), tabs(a))
        // A new activity with no select() call shows that the drop was also written back to
        // storage.
        assertEquals(listOf("关注", "首页", "民生", "县区", "要闻"), tabs(openNews()))
    }

    // ---- helpers ----

    /** Stores the selected channels as the channel manager does: the two local ones, then these from the server's list (a name it no longer lists as saved before). */
    private fun select(vararg names: String) {
        // The channel index is fetched with a blocking call; its first element holds the channel
        // objects under "data".
        val index = OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "/json/index.json").build()).execute().body()!!.string()
        val all = Gson().fromJson(index, JsonArray::class.java)[0].asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
        val chosen = JsonArray()
        // The two local channels always lead, with fixed ids, as the tabs in every test show.
        listOf("关注" to "LOCAL_00001", "首页" to "LOCAL_00000").forEach { (n, id) ->
            chosen.add(JsonObject().apply { addProperty("catalogName", n); addProperty("catalogId", id) })
        }
        // Each name is matched against the server's catalogName; a name it no longer lists gets
        // the placeholder object.
        names.forEach { n ->
            chosen.add(all.firstOrNull { it.get("catalogName").asString == n } ?: JsonObject().apply { addProperty("catalogName", n); addProperty("catalogId", "99"); addProperty("jsonLink", "") })
        }
        // The list is stored as a JSON string, which openNews then shows as tabs.
        SPUtils.selectChannels = chosen.toString()
    }

    /** The news tab in a plain host, as MainActivity shows it, once its channel tabs are there. */
    private fun openNews(vararg channels: String): AppCompatActivity {
        // With no channels given, whatever is already stored is kept, which the restart checks
        // rely on.
        if (channels.isNotEmpty()) select(*channels)
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, NewsFragment()).commitNow()
        // The tabs come from a network load, so the 首页 tab is waited for before the activity is
        // returned.
        waitUntil("channel tabs") { tabs(a).contains("首页") }
        return a
    }

    private fun news(a: AppCompatActivity) = a.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().first()

    /**
     * The tab texts in view-tree order, which is the tab order.
     */
    private fun tabs(a: AppCompatActivity) = visibleTexts(a.findViewById<View>(R.id.magicIndicator))

    /** Taps the channel tab and gives the page shown. */
    private fun page(a: AppCompatActivity, tab: String): View {
        text(a.findViewById(R.id.magicIndicator), tab).performClick()
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        settle(50)
        // Returns the view of the adapter's item at the pager's current position once the switch
        // has settled.
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView()
    }

    /**
     * Depth-first, pre-order: the view itself, then each child's subtree in child order.
     */
    private fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /**
     * The last shown match wins, so of duplicate labels the one deepest or latest in the tree is
     * used; null when none is shown.
     */
    private fun find(root: View, s: String) = all(root).filterIsInstance<TextView>().lastOrNull { it.text.toString() == s && it.isShown }

    /** The shown text, scrolling the lists down when it is further on. */
    private fun text(root: View, s: String): TextView = find(root, s) ?: run {
        // Every shown list that can scroll further down jumps to its last row, and the search runs
        // once more; if it fails the error lists the texts on screen.
        all(root).filterIsInstance<RecyclerView>().filter { it.isShown && it.canScrollVertically(1) }.forEach { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        settle(50)
        find(root, s) ?: throw AssertionError("no \"$s\" in ${visibleTexts(root)}")
    }

    private fun waitText(root: View, s: String): TextView {
        // Waits until the text is shown, then reuses text() to return it.
        waitUntil("\"$s\"") { find(root, s) != null }
        return text(root, s)
    }

    /** Taps the text where it is bound: its nearest view with a click listener. */
    private fun click(root: View, s: String) {
        waitText(root, s)
        var v: View? = text(root, s)
        // The label is walked up through its parents to the first view with a click listener,
        // since the listener often sits on a row or cell rather than on the label.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // A label with no clickable ancestor fails here with a null pointer.
        v!!.performClick()
        settle(100)
    }

    /**
     * The grandparent of the label is the list cell that the drag moves.
     */
    private fun cell(dialog: View, s: String) = text(dialog, s).parent.parent as View

    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: throw AssertionError("no screen started")

    private fun opens(screen: Class<*>, vararg extras: Pair<String, String>) {
        val intent = started()
        assertEquals(screen.name, intent.component!!.className)
        // The extra's key doubles as the assertion message.
        extras.forEach { (k, v) -> assertEquals(k, v, intent.getStringExtra(k)) }
    }

    /** Long-presses [from] and drags it onto [to] as a finger would. */
    private fun drag(list: RecyclerView, from: View, to: View) {
        val t0 = SystemClock.uptimeMillis()
        val x = from.left + from.width / 2f
        val y = from.top + from.height / 2f
        // The offset overshoots by 10 px in the direction of travel: a target 200 px to the right
        // gives dx = 210.
        val dx = to.left - from.left + Math.signum((to.left - from.left).toFloat()) * 10
        // Every event keeps the first down time and the same y, and each is followed by a short
        // settle.
        fun send(action: Int, px: Float) = MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, px, y, 0).let { list.dispatchTouchEvent(it); it.recycle(); settle(20) }
        send(MotionEvent.ACTION_DOWN, x)
        (from as ViewGroup).getChildAt(0).performLongClick()
        // The move comes after the long click that starts the drag, in two steps, so the helper
        // sees motion before the release.
        send(MotionEvent.ACTION_MOVE, x + dx / 2)
        send(MotionEvent.ACTION_MOVE, x + dx)
        send(MotionEvent.ACTION_UP, x + dx)
    }

    /** A finger down at x, moved to toX and lifted: a tap, or a swipe when toX differs. */
    private fun touch(v: View, x: Float, y: Float, toX: Float) {
        val t0 = SystemClock.uptimeMillis()
        // The events are stamped 0, 20 and 40 ms after the down time.
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0))
        // The midpoint move is sent only for a swipe.
        if (toX != x) v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_UP, toX, y, 0))
        // 400 ms of looper time lets delayed work from the tap or swipe run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /**
     * Reads only fields declared on the object's own class, not inherited ones.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** Runs the main looper with its clock moving, so the refresh header and footer animations play. */
    private fun animate(what: String, done: () -> Boolean) {
        // The limit is real time, ten seconds, not looper time.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Each round moves the looper clock 50 ms and sleeps 10 ms of real time, so
            // time-driven animations can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
