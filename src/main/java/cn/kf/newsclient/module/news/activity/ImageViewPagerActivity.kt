/*
 * Full-screen image gallery. The launching intent supplies a list of image URLs under IMG_URLS and
 * a start index under POSITION. Each URL becomes a BigImageFragment page in a ViewPager, and a
 * text indicator tracks the page shown. The fragment list is built once in initView, and the
 * adapter reads that list directly, so it must be filled before the adapter is attached. Page
 * changes update mCurrentPosition and the indicator together.
 */
package cn.kf.newsclient.module.news.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.view.BigImageFragment
import cn.kf.newsclient.page.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.pageChange
import kotlinx.android.synthetic.main.activity_image_view_pager.*

class ImageViewPagerActivity : BaseActivity() {

    private var mImageUrls = listOf<String>()

    private var mCurrentPosition = 0

    private val mFragments = arrayListOf<BigImageFragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_image_view_pager
    }

    override fun addListener() {
    }

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true, 0.2f)//原理：如果当前设备支持状态栏字体变色，会设置状态栏字体为黑色，如果当前设备不支持状态栏字体变色，会使当前状态栏加上透明度，否则不执行透明度
            .statusBarColor(R.color.black)
            .init()

        // A missing URL extra yields an empty list and no pages, and a missing position defaults
        // to the first page.
        mImageUrls = intent.getStringArrayListExtra(IMG_URLS) ?: arrayListOf()
        mCurrentPosition = intent.getIntExtra(POSITION, 0)
        for (img in mImageUrls) {
            val fragment = BigImageFragment()
            val bundle = Bundle()
            bundle.putString("imgUrl", img)
            fragment.arguments = bundle
            mFragments.add(fragment)
        }
        vp_pics.adapter = MyPagerAdapter(supportFragmentManager)
        vp_pics.pageChange {
            onPageSelected {
                mCurrentPosition = it
                setIndicator(mCurrentPosition)
            }
        }
        // The indicator is also set directly here, because selecting the page the pager already
        // shows fires no page-selected callback.
        vp_pics.currentItem = mCurrentPosition
        setIndicator(mCurrentPosition)
    }

    fun setIndicator(position: Int) {
        // Positions are zero-based, so position 2 of five images shows "3/5".
        tv_indicator.text = "${position + 1}/${mImageUrls.size}"
    }

    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }
    }

    companion object {
        const val IMG_URLS = "mImageUrls"
        const val POSITION = "position"
    }

}
