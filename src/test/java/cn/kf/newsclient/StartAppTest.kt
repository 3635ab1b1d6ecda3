/*
 * Drives the app from the manifest's launcher activity to MainActivity against the test server,
 * launching each started activity by hand with Robolectric. Screens are checked through the texts
 * that lie inside the window. The second test covers refused consent, a forced guide and a cached
 * ad that counts down.
 */
package cn.kf.newsclient

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.stat.activity.AdsActivity
import cn.kf.newsclient.module.stat.activity.GuideActivity
import cn.kf.newsclient.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The program start, from the launcher activity the manifest names to MainActivity and its five
 * tabs, against the server stand-in. The first test is the README's start command: it prints what
 * each screen shows.
 */
class StartAppTest : AppTestBase() {

    @Test
    fun startApp() {
        var screen = launcher()
        // The consent screen must show its agree text before its agree button is tapped.
        assertTrue("同意" in show(screen))
        screen.findViewById<View>(R.id.btnAgress).performClick()
        assertTrue(SPUtils.isSplashAgree)
        screen = follow(screen)
        // The number of screens in between varies, for example an ad or the guide, so each started
        // activity is followed until MainActivity appears.
        while (screen !is MainActivity) {
            show(screen)
            if (screen is GuideActivity) {
                // swipes to the last guide page, whose button leads on
                screen.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
                // Lets the pager lay out the last page before its button text is checked.
                settle(50)
                assertTrue("立即体验" in show(screen))
                screen.findViewById<View>(R.id.tvNext).performClick()
            }
            screen = follow(screen)
        }
        val main = screen
        // Only texts inside the window bounds count, so the channel names and the first news item
        // must actually be laid out.
        waitUntil("channels and news") { onScreen(main).containsAll(listOf("首页", "要闻", "市区新建三座城市公园")) }
        show(main)
        // the centre button stands over the policy tab
        val tabs = listOf(R.id.navigation_video to "本地：古城墙夜景", R.id.fButton to "建议增设社区健身器材",
            R.id.navigation_mine to "城区：社区食堂开门迎客", R.id.navigation_service to "公交查询",
            R.id.navigation_news to "市区新建三座城市公园")
        // Each tab must bring its own expected item on screen before the next tab is tapped.
        for ((tab, item) in tabs) {
            main.findViewById<View>(tab).performClick()
            waitUntil(item) { item in onScreen(main) }
            show(main)
        }
    }

    @Test
    fun guideOnNewVersionThenCachedAdAndRefusedConsent() {
        val refused = launcher()
        refused.findViewById<View>(R.id.btnNotUse).performClick()
        // Refusing finishes the launcher without starting anything and leaves consent unset.
        assertTrue(refused.isFinishing)
        assertNull(shadowOf(refused).nextStartedActivity)
        assertFalse(SPUtils.isSplashAgree)

        SPUtils.isSplashAgree = true
        // With "9.0" stored, the launcher goes to the guide, which then stores "1.0.0".
        SPUtils.setNeedGuide("9.0")
        val guide = follow(launcher())
        assertTrue(guide is GuideActivity)
        assertEquals("1.0.0", SPUtils.needGuide)
        guide.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
        guide.findViewById<View>(R.id.tvNext).performClick()
        follow(guide)
        // The next launch shows AdsActivity only once the ad list has been cached.
        waitUntil("the ads cached") { SPUtils.adsList.isNotEmpty() }

        val ad = follow(launcher())
        // A countdown number from 1 to 6 must be visible on the ad.
        assertTrue(ad is AdsActivity && show(ad).any { it.toIntOrNull() in 1..6 })
        // Advancing the main looper six seconds lets the countdown finish and start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(follow(ad) is MainActivity)
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Resolves the launcher through the package manager, so the test follows the manifest instead
     * of naming a class.
     */
    private fun launcher() = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup runs the activity through create, start and resume; settle(50) then lets posted
        // work run.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle(50) }
    }

    /** Launches what [from] started. */
    private fun follow(from: Activity) = launch(shadowOf(from).nextStartedActivity!!)

    private fun show(screen: Activity) = onScreen(screen).also { println("== ${screen.javaClass.simpleName}: $it") }

    /** The texts inside the screen's bounds (not those of neighbouring pages). */
    private fun onScreen(screen: Activity): List<String> = onScreen(screen.window.decorView)

    private fun onScreen(view: View): List<String> {
        // A false getGlobalVisibleRect drops views outside the window, such as neighbouring
        // ViewPager pages, which visibleTexts in the base class would keep.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { onScreen(view.getChildAt(it)) } else emptyList()
    }
}
