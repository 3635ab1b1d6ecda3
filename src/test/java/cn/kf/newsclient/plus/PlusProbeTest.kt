package cn.kf.newsclient.plus

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.search.activity.SearchResultActivity
import cn.kf.newsclient.module.news.activity.PayActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlusProbeTest : AppTestBase() {
    @Test
    fun probeMain() {
        loginNewMember()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.navView)
        nav.findViewById<View>(R.id.navigation_mine).performClick()
        settle(2000)
        println("KF: " + visibleTexts(main))
        nav.findViewById<View>(R.id.navigation_service).performClick()
        settle(2000)
        println("LIFE: " + visibleTexts(main))
    }

    @Test
    fun probeSearch() {
        val a = Robolectric.buildActivity(SearchResultActivity::class.java).setup().get()
        settle(1500)
        println("SEARCH: " + visibleTexts(a))
    }

    @Test
    fun probePay() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val i = Intent(app, PayActivity::class.java).putExtra(PayActivity.ORDER_NO, "A1")
        val a = Robolectric.buildActivity(PayActivity::class.java, i).setup().get()
        a.findViewById<View>(R.id.iv_wechat).performClick()
        settle(1000)
        println("PAY: " + visibleTexts(a) + " finishing=" + a.isFinishing)
    }
}
