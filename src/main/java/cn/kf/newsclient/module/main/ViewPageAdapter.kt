/*
 * Serves fragments and titles straight from the caller's lists without copying, so the adapter
 * reflects later edits to them.
 */
package cn.kf.newsclient.module.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 标签页的 ViewPager 适配器。fragmentList 与 titleList 下标一一对应，调用方增删、移动
 * 两个列表后调 notifyDataSetChanged 刷新；页面的 setUserVisibleHint 照常回调（懒加载靠它）。
 */
class ViewPageAdapter(
    fm: FragmentManager,
    private val fragmentList: List<Fragment>,
    private val titleList: List<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    /**
     * A position with no matching title gives null instead of throwing.
     */
    override fun getPageTitle(position: Int): CharSequence? = titleList.getOrNull(position)

    // 以页面实例区分，页面移动后仍找回原来的实例
    override fun getItemId(position: Int): Long = System.identityHashCode(fragmentList[position]).toLong()

    /**
     * A fragment still in the list reports its new index, so the pager relocates it. A removed
     * fragment gets POSITION_NONE and is destroyed on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int =
        fragmentList.indexOf(`object`).takeIf { it >= 0 } ?: POSITION_NONE
}
