package cn.kf.newsclient.policy

import android.view.View
import cn.kf.newsclient.AppTestBase
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import org.junit.Test
import org.robolectric.Robolectric

class PolicyTest : AppTestBase() {
    @Test
    fun policyTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fButton).performClick()
        settle(3000)
        println(visibleTexts(main))
        val rv = main.supportFragmentManager.findFragmentByTag("policyFragment")!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        println((rv.adapter as cn.kf.newsclient.module.policy.adapter.PolicyQaAdapter).data.map { it.ID.toString() + it.title }); println("count=" + rv.adapter!!.itemCount + " children=" + rv.childCount + " h=" + rv.height + " mh=" + rv.measuredHeight + " parent=" + (rv.parent as View).height + " sv=" + ((rv.parent as View).parent as View).height + " lr=" + rv.isLayoutRequested + " banner=" + main.findViewById<View>(R.id.banner1).visibility)
    }
}
