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
    fun clickText(root: View, t: String) { var v: View? = tv(root, t); while (v != null && !v.hasOnClickListeners()) v = v.parent as? View; v!!.performClick() }
    @Test
    fun probe() {
        select("H5", "短视频", "视频")
        println("T0 " + System.currentTimeMillis())
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val nf = NewsFragment()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, nf).commitNow()
        println("T1 " + System.currentTimeMillis())
        settle(1000)
        println("T2 " + System.currentTimeMillis())
        val vp = a.findViewById<ViewPager>(R.id.viewPager)
        fun page(t: String): View { println("CLICK $t " + System.currentTimeMillis()); tv(a.findViewById<View>(R.id.magicIndicator), t).performClick(); println("CLICKED $t " + System.currentTimeMillis()); settle(1000); return (vp.adapter as FragmentPagerAdapter).getItem(vp.currentItem).requireView() }
        page("短视频")
        page("视频")
        println("T3 " + System.currentTimeMillis())
    }
}
