/*
 * Shows message notifications in four tabs, each backed by its own fragment in a ViewPager that is
 * linked to a sliding tab bar, and marks messages as read when the screen opens. initView builds
 * the pager and then calls readMsgs. When mReadResult reports success, an EventBus MSG_UPDATE
 * event is posted for any subscribers.
 */
package cn.kf.newsclient.module.mine.activity

import android.widget.TextView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.module.main.ViewPageAdapter
import cn.kf.newsclient.module.mine.fragment.NotifyCommentFragment
import cn.kf.newsclient.module.mine.fragment.NotifyFragment
import cn.kf.newsclient.module.mine.fragment.NotifyPushFragment
import cn.kf.newsclient.module.mine.fragment.NotifyReplyFragment
import cn.kf.newsclient.module.mine.vmodel.NotifyVModel
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.ext.onResult
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.onClick
import org.greenrobot.eventbus.EventBus

/**
 * 消息通知
 */
class NotifyActivity : BaseVMActivity<NotifyVModel>() {
    /**
     * The tab order here must match the fragment order built in initViewPager, because the index
     * picks the fragment.
     */
    private val titleList = arrayListOf("回复", "评论", "推送", "通知")
    private val fragmentList = ArrayList<Fragment>()
    private lateinit var viewPageAdapter: ViewPageAdapter

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarView(findViewById(R.id.statusBar)).init()
        findViewById<TextView>(R.id.tvTitle).text = "消息通知"
        initViewPager()
        mViewModel.readMsgs()
    }

    private fun initViewPager() {
        for (i in titleList.indices) {
            when (i) {
                0 -> fragmentList += NotifyReplyFragment()
                1 -> fragmentList += NotifyCommentFragment()
                2 -> fragmentList += NotifyPushFragment()
                else -> fragmentList += NotifyFragment()
            }
        }
        viewPageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, titleList)
        findViewById<ViewPager>(R.id.viewPager).adapter = viewPageAdapter
        // Must run after the pager's adapter is set, so the tab bar binds to the populated pager.
        findViewById<SlidingTabLayout>(R.id.aTabLayout).setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun addListener() {
        // The handler receives the clicked view's id; only the back container is registered, and
        // it closes the screen.
        onClick(findViewById<LinearLayout>(R.id.llLeftBack)) {
            when (it) {
                R.id.llLeftBack -> finish()
            }
        }
    }

    override fun createObserver() {
        mViewModel.run {
            mReadResult.observe(this@NotifyActivity) { state ->
                onResult(state) {
                    // Posted only on a successful read call, so subscribers refresh after the
                    // server has marked the messages read.
                    EventBus.getDefault().post(BaseEvent(EventCode.MSG_UPDATE))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notify
    }
}
