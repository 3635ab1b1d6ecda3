/*
 * FrameLayout holding a ViewPager whose pages are PhotoView instances built on demand by the inner
 * PagerAdapter. The builder-style setters return this and only store the loader, the list and the
 * callbacks; nothing is shown until watch installs a new adapter over the current list and jumps
 * to the given page. Each page is tagged with its position so the page-change listener can find it
 * and pass it to onItemChanged.
 */
package cn.kf.newsclient.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.kf.newsclient.widget.scaleimageview.PhotoView

/**
 * 多图浏览：左右滑动切换，每页一个可缩放的 PhotoView，图片由 imageLoader 加载
 */
class ImageViewer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface ImageLoader {
        fun displayImage(position: Int, src: Any, imageView: ImageView)
    }

    private val viewPager = ViewPager(context)
    private var loader: ImageLoader? = null
    private var data: List<Any> = emptyList()
    private var onItemClick: ((Int, View) -> Boolean)? = null
    private var onBrowseStatus: ((Int) -> Unit)? = null
    private var onItemChanged: ((Int, View) -> Unit)? = null

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // findViewWithTag finds nothing if that page has not been instantiated yet, and
                // onItemChanged is then skipped.
                viewPager.findViewWithTag<View>(position)?.let { onItemChanged?.invoke(position, it) }
            }
        })
    }

    /**
     * true：图片铺到状态栏下面
     */
    fun overlayStatusBar(overlay: Boolean) = apply { fitsSystemWindows = !overlay }

    fun imageLoader(loader: ImageLoader) = apply { this.loader = loader }

    fun setOnItemClickListener(listener: (position: Int, view: View) -> Boolean) = apply { onItemClick = listener }

    /**
     * 开始浏览时回调（参数为开始的位置）
     */
    fun setOnBrowseStatusListener(listener: (position: Int) -> Unit) = apply { onBrowseStatus = listener }

    fun setOnItemChangedListener(listener: (position: Int, view: View) -> Unit) = apply { onItemChanged = listener }

    /**
     * The list is stored as given and read by the adapter on each instantiateItem, so call watch
     * again after replacing it.
     */
    fun imageData(list: List<Any>) = apply { data = list }

    /**
     * 从 position 开始浏览
     */
    fun watch(position: Int) {
        // A fresh adapter each time resets the pager, which lets watch be called again after the
        // data changes.
        viewPager.adapter = PhotoAdapter()
        viewPager.currentItem = position
        // Receives the position exactly as passed to watch.
        onBrowseStatus?.invoke(position)
    }

    private inner class PhotoAdapter : PagerAdapter() {
        override fun getCount() = data.size

        /**
         * Each page's key object is the PhotoView itself.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photo = PhotoView(container.context)
            photo.tag = position
            photo.setOnClickListener { onItemClick?.invoke(position, it) }
            // With no loader the page stays empty.
            loader?.displayImage(position, data[position], photo)
            container.addView(photo, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            return photo
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
