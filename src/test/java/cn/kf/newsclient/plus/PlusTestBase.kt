/*
 * Gives the plus and search tests shared helpers on top of AppTestBase. They open the main screen
 * on a bottom tab, follow started Intents into Robolectric-built activities, read toasts and
 * search the view tree. followed() asks the test server over its own HTTP call which accounts the
 * member follows. That call is separate from the app's network client.
 */
package cn.kf.newsclient.plus

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.util.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers of the local-account, life-service, search and payment tests. */
abstract class PlusTestBase : AppTestBase() {

    /**
     * The application context Robolectric set up; its shadow records started activities and shown
     * toasts.
     */
    val app: android.app.Application get() = ApplicationProvider.getApplicationContext()

    /** The main screen with the bottom tab [tab] chosen. */
    fun mainTab(tab: Int): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        // The tab is chosen by clicking the bottom navigation's own item view, so the activity
        // reacts as it would to a user's tap; settle runs after it.
        it.findViewById<BottomNavigationView>(R.id.navView).findViewById<View>(tab).performClick()
        settle()
    }

    /**
     * The Activity class comes from the Intent's component by name, so the Intent must be
     * explicit; component!! throws on an implicit one.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Follows the Intent [from] started last. */
    fun <T : Activity> next(from: Activity): T = launch(shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity)

    /**
     * The toast's text is rebuilt from the visible texts of its view joined with ", "; no toast,
     * or a toast without a view, gives an empty string.
     */
    fun lastToast(): String = shadowOf(app).shownToasts.lastOrNull()?.view?.let { visibleTexts(it).joinToString() } ?: ""

    fun waitToast(text: String) = waitUntil("toast '$text'") { lastToast() == text }

    /**
     * Texts are trimmed before comparing, so spaces around a label do not stop the match.
     */
    fun waitText(root: View, text: String) = waitUntil("'$text'") { visibleTexts(root).any { it.trim() == text } }

    /** The visible view showing [text] (the first one). */
    fun viewWithText(root: View, text: String): TextView = find(root) { it is TextView && it.text.toString() == text && it.isShown } as TextView

    /**
     * Searches depth-first in child order and checks the root itself first, so the first match in
     * layout order wins; it returns null when nothing matches.
     */
    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The list item (a RecyclerView's child) that holds [view]. */
    fun itemOf(view: View): View = if (view.parent is RecyclerView) view else itemOf(view.parent as View)

    /** The names of the accounts the logged-in member follows, as the server has them. */
    fun followed(): List<String> {
        // pageSize=50 takes the followed accounts in one page, and the stored user token picks
        // whose list it is.
        val request = Request.Builder().url(server.baseUrl + "/front/front/attention?type=attention&pageSize=50")
            .header("token", SPUtils.getUserToken()).build()
        // A blocking call on the test thread with a fresh OkHttpClient; body()!! throws when the
        // response has no body.
        val json = Gson().fromJson(OkHttpClient().newCall(request).execute().body()!!.string(), JsonObject::class.java)
        // Any status other than "1" fails the test here, before the data is read.
        assertEquals("1", json["status"].asString)
        // The names sit under data.data, one studioName per followed account, in the server's
        // order.
        return json.getAsJsonObject("data").getAsJsonArray("data").map { it.asJsonObject["studioName"].asString }
    }
}
