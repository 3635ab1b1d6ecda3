/*
 * ImageViewer.ImageLoader that loads each source into the page's image view with Glide, showing a
 * placeholder while loading and fitting the image inside the view.
 */
package cn.kf.newsclient.widget.glide

import android.widget.ImageView

import cn.kf.newsclient.R
import cn.kf.newsclient.widget.ImageViewer

import com.bumptech.glide.Glide

/**
 * 用 Glide 为 ImageViewer 加载大图
 */
class PhotoLoader : ImageViewer.ImageLoader {

    override fun displayImage(position: Int, src: Any, imageView: ImageView) {
        Glide.with(imageView).load(src).placeholder(R.drawable.ico_rect_pic_placeholder).fitCenter().into(imageView)
    }
}
