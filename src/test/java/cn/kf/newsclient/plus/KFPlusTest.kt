/*
 * Checks the local-account tab, an account's page and the life-service tab by driving the app's
 * screens under Robolectric against the test server. Each test starts from a main screen built by
 * mainTab on one bottom tab. Follow state is read back from the server through followed() rather
 * than only from the screen. The life-service test logs no member in.
 */
package cn.kf.newsclient.plus

import android.view.View
import cn.kf.newsclient.R
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import cn.kf.newsclient.module.kfplus.activity.StudioAccountInfoActivity
import cn.kf.newsclient.module.kfplus.fragment.KFPlusFragment
import cn.kf.newsclient.module.kfplus.view.RankHeaderView
import cn.kf.newsclient.module.stat.activity.NormalLinkActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The local-account tab (articles, accounts, ranking), an account's page and the life services. */
class KFPlusTest : PlusTestBase() {

    @Test
    fun localTabShowsArticlesAccountsAndRanking() {
        // A new member is logged in first, so the follow list that followed() reads back starts
        // with none of these accounts.
        loginNewMember()
        val main = mainTab(R.id.navigation_mine)
        // The tab's fragment is picked from the activity's fragments by type; first throws if the
        // chosen tab added none.
        val tab = main.supportFragmentManager.fragments.first { it is KFPlusFragment }.requireView()
        waitText(tab, "城区：社区食堂开门迎客")

        viewWithText(tab, "本地号").performClick()
        waitText(tab, "民生服务站")
        // itemOf climbs from the name's TextView to its RecyclerView row, so the follow button
        // found next belongs to this account and not to another row.
        val row = itemOf(viewWithText(tab, "城区融媒"))
        row.findViewById<View>(R.id.tvAttention).performClick()
        waitUntil("followed") { "已关注" in visibleTexts(row) }
        assertEquals(listOf("城区融媒"), followed())
        row.findViewById<View>(R.id.tvAttention).performClick()
        // The match is against whole visible texts, so a row still showing 已关注 does not satisfy
        // this wait for 关注.
        waitUntil("unfollowed") { "关注" in visibleTexts(row) }
        assertEquals(emptyList<String>(), followed())
        // The account is followed again and left followed, so the follower ranking below counts
        // one for it.
        row.findViewById<View>(R.id.tvAttention).performClick()
        waitUntil("followed again") { "已关注" in visibleTexts(row) }
        // The like is sent straight through NetClient's api in a blocking call, so the server has
        // stored it before the ranking is opened.
        runBlocking { NetClient.api.like(mapOf("likedRefID" to "1016")) } // 民生服务站's article, liked as its screen does

        // Tapping 排名 shows the ranking, whose header carries one tab per measure.
        viewWithText(tab, "排名").performClick()
        waitUntil("ranking") { find(tab) { it is RankHeaderView } != null }
        val header = find(tab) { it is RankHeaderView }!!
        // The ranking list is the parent of the header's row, so the texts read below include the
        // rows under the header.
        val ranking = itemOf(header).parent as View
        // each ranking by its own measure, highest first (郊县发布, followed in another test too, is left out of the followers' check)
        val names = listOf("城区融媒", "郊县发布", "民生服务站")
        // Each pair is a header tab and the first texts expected under it, names alternating with
        // counts. For txtZan the leading four must be 民生服务站, 点赞量: 1, 城区融媒, 点赞量: 0, the like sent
        // above giving the 1. The follower tab checks only its top pair.
        for ((tabId, top) in listOf(R.id.txtPush to listOf("城区融媒", "发稿量: 2", "民生服务站", "发稿量: 2"),
                R.id.txtZan to listOf("民生服务站", "点赞量: 1", "城区融媒", "点赞量: 0"), R.id.txtAttention to listOf("城区融媒", "关注量: 1"))) {
            header.findViewById<View>(tabId).performClick()
            settle(500) // the tab's own answer comes in before the next tap, as a person's taps wait for it
            // The filter keeps only account names and texts holding 量: , and take(top.size)
            // compares just the leading ones, so later rows do not matter.
            waitUntil(top[1]) { visibleTexts(ranking).filter { it in names || "量: " in it }.take(top.size) == top }
        }
    }

    @Test
    fun accountPageFollowsAndShowsProfile() {
        loginNewMember()
        val main = mainTab(R.id.navigation_mine)
        val tab = main.supportFragmentManager.fragments.first { it is KFPlusFragment }.requireView()
        viewWithText(tab, "本地号").performClick()
        waitText(tab, "郊县发布")
        itemOf(viewWithText(tab, "郊县发布")).performClick()
        // next builds the activity from the Intent the row's tap started, expected here to be
        // LocalDetailActivity.
        val page = next<LocalDetailActivity>(main)
        waitText(page.window.decorView, "郊县：草莓采摘季到来")
        assertTrue(visibleTexts(page).containsAll(listOf("郊县发布", "郊县政务发布。", "企业号", "IP属地:本地")))

        // The toast confirms the follow came back from the server before followed() is read.
        page.findViewById<View>(R.id.ivState).performClick()
        waitToast("操作成功!")
        assertEquals(listOf("郊县发布"), followed())

        // The profile screen is started by the account page, so next reads the Intent from page
        // and not from main.
        page.findViewById<View>(R.id.txtMore).performClick()
        val info = next<StudioAccountInfoActivity>(page)
        assertTrue(visibleTexts(info).containsAll(listOf("账号资料", "郊县发布", "企业号", "郊县宣传部", "本地")))
    }

    @Test
    fun lifeServicesOpenLinksAndMiniPrograms() {
        // No member is logged in; the service tab is opened as a guest.
        val main = mainTab(R.id.navigation_service)
        waitText(main.window.decorView, "公交查询")
        assertTrue(visibleTexts(main).containsAll(listOf("便民查询", "政务服务", "社保查询")))

        itemOf(viewWithText(main.window.decorView, "公交查询")).performClick()
        val link = next<NormalLinkActivity>(main)
        // The bus item opens the in-app link screen with the server's page URL in its link extra.
        assertEquals(server.baseUrl + "/html/life-bus.html", link.intent.getStringExtra("link"))
        assertTrue("公交查询" in visibleTexts(link))

        itemOf(viewWithText(main.window.decorView, "小程序办事")).performClick()
        // The expected text is read from the app's string resource, so the check follows whatever
        // message the app ships.
        assertEquals(app.getString(R.string.login_uninstall_wx_client), lastToast())
    }
}
