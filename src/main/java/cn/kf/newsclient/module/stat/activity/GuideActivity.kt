/*
 * Runs a three-page onboarding pager, then opens MainActivity. initView first stores the app's
 * version name through SPUtils. initViewPager then builds one GuideFragment and one dot ImageView
 * per page, attaches GuideAdapter and marks the first dot as selected. A page listener keeps the
 * dots in step with the current page and shows tvNext only on the last page. Tapping tvNext starts
 * MainActivity and finishes this screen.
 */
package cn.kf.newsclient.module.stat.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.kf.newsclient.R
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.module.stat.fragment.GuideAdapter
import cn.kf.newsclient.module.stat.fragment.GuideFragment
import cn.kf.newsclient.page.BaseActivity
import cn.kf.newsclient.util.SPUtils
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.pageChange
import com.fenvoza.zvmodule.ext.visible
import me.jessyan.autosize.internal.CancelAdapt

class GuideActivity : BaseActivity(), CancelAdapt {
    /**
     * Page titles "0" to "2", matched to mFragments by index and handed to GuideAdapter.
     */
    private val mTitles = ArrayList<String>()
    private val mFragments = ArrayList<Fragment>()

    override fun initView() {
        // Runs before any page is shown, so the version is recorded as soon as the guide opens,
        // even if the user never reaches the last page.
        SPUtils.setNeedGuide(getVersionCode())
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(true, 0.2f)
            .init()
        initViewPager()
    }


    private fun initViewPager() {
        // Both lists are cleared before filling, so they stay in step at three entries each.
        mFragments.clear()
        mTitles.clear()
        (0 until 3).forEach {
            mTitles.add(it.toString())
            mFragments.add(GuideFragment.newInstance(it))
            findViewById<LinearLayout>(R.id.lContainer).apply {
                addView(ImageView(this@GuideActivity).apply {
                    setImageResource(R.drawable.circle_dot_guide_unselect)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Only dots after the first get a 20 px left margin, so the spacing falls
                        // between dots and not before the row.
                        if (it > 0) {
                            leftMargin = 20
                        }
                    }
                })
            }
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = GuideAdapter(mFragments, mTitles, supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // Highlights the dot for page 0 directly, because the page listener is attached only after
        // the current item is set.
        if (findViewById<LinearLayout>(R.id.lContainer).childCount > 0) {
            if (findViewById<LinearLayout>(R.id.lContainer).getChildAt(0) is ImageView) {
                findViewById<LinearLayout>(R.id.lContainer).getChildAt(0).apply {
                    (this as ImageView).setImageResource(R.drawable.circle_dot_guide_select)
                }
            }
        }

        findViewById<ViewPager>(R.id.viewPager).pageChange {
            onPageSelected {
                when (it) {
                    // Index 2 is the last of the three pages, and tvNext is visible only there.
                    2 -> findViewById<TextView>(R.id.tvNext).visible()
                    else -> findViewById<TextView>(R.id.tvNext).gone()
                }
                if (findViewById<LinearLayout>(R.id.lContainer).childCount > 0) {
                    // The range includes childCount itself; getChildAt returns null for that
                    // index, which fails the is-check and is skipped.
                    for (index in 0..findViewById<LinearLayout>(R.id.lContainer).childCount) {
                        if (findViewById<LinearLayout>(R.id.lContainer).getChildAt(index) is ImageView) {
                            // Only the dot whose index equals the selected page gets the selected
                            // drawable; every other dot is reset to unselected.
                            when (it) {
                                index -> findViewById<LinearLayout>(R.id.lContainer).getChildAt(index).apply {
                                    (this as ImageView).setImageResource(R.drawable.circle_dot_guide_select)
                                }
                                else -> findViewById<LinearLayout>(R.id.lContainer).getChildAt(index).apply {
                                    (this as ImageView).setImageResource(R.drawable.circle_dot_guide_unselect)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun addListener() {
        findViewById<TextView>(R.id.tvNext).click {
            toMain()
        }
    }

    private fun toMain() {
        startActivity(
            Intent(
                this, MainActivity::class.java
            )
        )
        // Finishing removes the guide from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_guide

    private fun getVersionCode(): String {
        return try {
            // The result is the versionName string. Any lookup error prints its stack trace and
            // falls back to "1.0.0".
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
            "1.0.0"
        }
    }
}
