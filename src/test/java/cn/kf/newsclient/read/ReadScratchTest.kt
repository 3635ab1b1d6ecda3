package cn.kf.newsclient.read

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.util.NewsJumpUtil
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ReadScratchTest : AppTestBase() {
    val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
    fun open(type: String, link: String, url: String = "", uid: String = "0", alias: String = ""): Activity {
        val a0 = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewsJumpUtil.jumpTo(a0, type, link, url, uid, "T", "S", "", alias)
        val i = shadowOf(ctx).nextStartedActivity
        println("intent " + i.component + i.extras)
        @Suppress("UNCHECKED_CAST")
        val a = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
        settle(1500)
        println("== " + visibleTexts(a))
        return a
    }
    fun click(a: Activity, id: Int) { a.findViewById<android.view.View>(id)!!.performClick(); settle(500); println("== " + visibleTexts(a)) }
    @Test fun images() { val a = open("Image", server.baseUrl + "/json/content/1003.json"); click(a, R.id.rlComment); click(a, R.id.ivShare) }
    @Test fun link() { open("Link", server.baseUrl + "/html/1009.html", server.baseUrl + "/html/1009.html") }
    @Test fun list() { open("Catalog", server.baseUrl + "/json/catalog/15/index.json", alias = "xq"); open("Catalog", server.baseUrl + "/json/catalog/17/index.json", alias = "szb"); open("Catalog", server.baseUrl + "/json/catalog/12/index.json", alias = "") }
    @Test fun topicList() { open("SubjectAPP", server.baseUrl + "/json/topic/1012.json") }
    @Test fun topic() {
        val a0 = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewsJumpUtil.toJumpAppInner(a0, "", server.baseUrl + "/blxjz/qk/1012")
        val i = shadowOf(ctx).nextStartedActivity
        println("intent " + i.component + i.extras)
        val a = Robolectric.buildActivity(cn.kf.newsclient.module.topic.TopicActivity::class.java, i).setup().get()
        settle(1500); println("== " + visibleTexts(a))
    }
    @Test fun pager() {
        val a0 = Robolectric.buildActivity(Activity::class.java).setup().get()
        NewsJumpUtil.toImagePreview(a0, "b", arrayListOf("a", "b", "c"))
        val i = shadowOf(ctx).nextStartedActivity
        val a = Robolectric.buildActivity(cn.kf.newsclient.module.news.activity.ImageViewPagerActivity::class.java, i).setup().get()
        settle(500); println("== " + visibleTexts(a))
    }
}
