/*
 * Shows two PolicyListFragment tabs in a ViewPager under a sliding tab bar, labelled 已办结 and 未办结.
 * The fragments are created with "Y" and "N", and they pair with titleList by index. Both lists
 * must therefore keep the same length and order.
 */
package cn.kf.newsclient.module.policy.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.ViewPageAdapter
import cn.kf.newsclient.module.policy.fragment.PolicyListFragment
import cn.kf.newsclient.page.BaseActivity

import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click

class MyReplyActivity : BaseActivity() {

    private lateinit var viewPageAdapter: ViewPageAdapter
    /**
     * Tab titles, matched by position to the fragments added in initViewPager.
     */
    private val titleList = arrayListOf<String>().apply {
        this.add("已办结")
        this.add("未办结")
    }
    private val fragmentList: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_reply
    }

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        findViewById<TextView>(R.id.tvTitle).text = "我的留言"
        initViewPager()
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        fragmentList.add(PolicyListFragment.newInstance("Y"))
        fragmentList.add(PolicyListFragment.newInstance("N"))
        // setViewPager below needs this adapter already assigned, because the tab bar builds its
        // tabs from the pager's adapter.
        viewPageAdapter = ViewPageAdapter(supportFragmentManager, fragmentList, titleList)
        findViewById<ViewPager>(R.id.viewPager).adapter = viewPageAdapter
        findViewById<SlidingTabLayout>(R.id.aTabLayout)
            .setViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
    }
}
