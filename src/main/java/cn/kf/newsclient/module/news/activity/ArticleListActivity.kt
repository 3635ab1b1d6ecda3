/*
 * Hosts one news list fragment, picked from the launching intent's extras. initView styles the
 * status bar, hides the search area and reads alias and jsonLink. switchFragment then puts a
 * LocalNewsFragment, DigitalFragment or NormalFragment into the container. setCatalogTitle lets
 * other code change the title.
 */
package cn.kf.newsclient.module.news.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.news.fragment.DigitalFragment
import cn.kf.newsclient.module.news.fragment.LocalNewsFragment
import cn.kf.newsclient.module.news.fragment.NormalFragment
import cn.kf.newsclient.page.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone

/**
 * 描述:列表容器
 */
class ArticleListActivity : BaseActivity() {
    /**
     * Both default to empty rather than null when the intent lacks the extra.
     */
    private var mAlias = ""
    private var mJsonLink = ""

    override fun getLayoutId(): Int = R.layout.activity_article_list

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.statusBar))
            .statusBarDarkFont(true, 0.2f)
            .init()
        val rlRightSearch = findViewById<LinearLayout>(R.id.rlRightSearch)
        rlRightSearch.gone()

        mAlias = intent.getStringExtra("alias") ?: ""
        mJsonLink = intent.getStringExtra("jsonLink") ?: ""
        switchFragment()
    }

    private fun switchFragment() {
        // With no alias, nothing is attached and the container stays empty.
        if (mAlias.isEmpty()) {
            return
        }
        // Only "xq" and "szb" are special cases, and "szb" also sets a fixed title; every other
        // alias gets a NormalFragment fed by jsonLink.
        if (mAlias == "xq") {
            replaceFragment(LocalNewsFragment.newInstance(ChannelBean("", "", mJsonLink)))
        } else if (mAlias == "szb") {
            findViewById<TextView>(R.id.tvTitle).text = "数字报"
            replaceFragment(DigitalFragment())
        } else {
            replaceFragment(NormalFragment.newInstance(ChannelBean("", "", mJsonLink)))
        }
    }

    override fun addListener() {
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
    }

    fun setCatalogTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    /**
     * Replace removes any fragment already in fContainer instead of stacking the new one on top.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .apply {
                replace(R.id.fContainer, fragment)
            }.commit()
    }
}
