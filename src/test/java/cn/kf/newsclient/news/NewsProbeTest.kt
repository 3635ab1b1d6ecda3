package cn.kf.newsclient.news

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.fragment.NewsFragment
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@Config(qualifiers = "w400dp-h3000dp")
class NewsProbeTest : AppTestBase() {
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    fun tv(root: View, t: String) = all(root).filterIsInstance<TextView>().last { it.text.toString() == t && it.isShown }
    fun select(vararg names: String) {
        val idx = Gson().fromJson(OkHttpClient().newCall(Request.Builder().url(server.baseUrl + "/json/index.json").build()).execute().body()!!.string(), JsonArray::class.java)
        val cat = idx[0].asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
        val sel = JsonArray()
        sel.add(JsonObject().apply { addProperty("catalogName", "关注"); addProperty("catalogId", "LOCAL_00001") })
        sel.add(JsonObject().apply { addProperty("catalogName", "首页"); addProperty("catalogId", "LOCAL_00000") })
        names.forEach { n -> sel.add(cat.first { it.get("catalogName").asString == n }) }
        SPUtils.selectChannels = sel.toString()
    }
    @Test
    fun probe() {
        select("数字报", "要闻", "本地", "县区", "H5", "短视频", "视频", "民生")
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val nf = NewsFragment()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, nf).commitNow()
        settle(1000)
        val vp = a.findViewById<ViewPager>(R.id.viewPager)
        val app = shadowOf(a.application)
        for (t in listOf("数字报", "要闻", "本地", "县区", "H5", "短视频", "视频", "民生")) {
            tv(a.findViewById<View>(R.id.magicIndicator), t).performClick(); settle(1500)
            val f = (vp.adapter as FragmentPagerAdapter).getItem(vp.currentItem)
            println("PAGE $t ${f.javaClass.simpleName}: " + visibleTexts(f.requireView()))
        }
        tv(a.findViewById<View>(R.id.magicIndicator), "数字报").performClick(); settle(500)
        val f = (vp.adapter as FragmentPagerAdapter).getItem(vp.currentItem)
        tv(f.requireView(), "示例日报").let { var v: View? = it; while (v != null && !v.hasOnClickListeners()) v = v.parent as? View; v!!.performClick() }
        settle(3000)
        println("PAPER: " + visibleTexts(f.requireView()))
        val hv = f.requireView().findViewById<View>(R.id.hotView)
        println("hv ${hv.width}x${hv.height}")
        val t0 = SystemClock.uptimeMillis()
        hv.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, hv.width / 2f, hv.height / 2f, 0))
        hv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, hv.width / 2f, hv.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val i = app.nextStartedActivity
        println("STARTED -> ${i?.component?.shortClassName} ${i?.extras?.keySet()?.map { k -> k + "=" + i.extras!!.get(k) }}")
        tv(f.requireView(), "示例日报").performClick(); settle(500)
        println("POP: " + visibleTexts(a))
    }
}
