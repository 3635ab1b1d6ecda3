/*
 * Hosts a `TopicFragment` in `fragment_container` and passes it the "jsonLink" string extra. Back
 * taps finish the activity, and the public `setTitle` lets other code change the header text.
 */
package cn.kf.newsclient.module.topic

import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.module.topic.fragment.TopicFragment
import cn.kf.newsclient.module.topic.vm.TopicVModel
import cn.kf.newsclient.page.BaseVMActivity

import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_topic.*

import me.shouheng.utils.ktx.onDebouncedClick

class TopicActivity : BaseVMActivity<TopicVModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_topic
    }

    override fun initView() {
        // Dark status-bar icons, with the `statusBar` view reserving the space under the bar.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).statusBarView(findViewById(R.id.statusBar)).init()

        // A missing extra becomes an empty string.
        val jsonLink=intent.getStringExtra("jsonLink")?:""
        // A fragment restored after recreation already fills the container, so only add one when
        // it is empty; this avoids stacking duplicates.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val fragment=TopicFragment.newInstance(jsonLink)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container,fragment).commit()
        }
    }

    override fun addListener() {
        ivBack.onDebouncedClick {
            finish()
        }
    }

    fun setTitle(title:String){
        // `?.` silently skips the call when the layout has no `tvTitle`.
        findViewById<TextView>(R.id.tvTitle)?.text=title
    }
    override fun createObserver() {

    }
}
