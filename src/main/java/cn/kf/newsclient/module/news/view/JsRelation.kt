/*
 * Keeps the article's image URLs from getImgArray and uses them as the gallery when openImg is
 * called.
 */
package cn.kf.newsclient.module.news.view

import android.content.Context
import android.webkit.JavascriptInterface

import cn.kf.newsclient.util.NewsJumpUtil

/**
 * 正文网页的 JS 接口（window.nativeAndJs）：页面加载后 getImgArray 传入全部图片地址（以 ; 分隔），
 * 点击图片时 openImg 打开图片预览，从点中的那张开始。
 */
class JsRelation(private val context: Context) {

    private val imgList = ArrayList<String>()

    @JavascriptInterface
    fun getImgArray(imgs: String?) {
        imgList.clear()
        // Blank pieces are dropped, so "a.jpg;;b.jpg;" gives two entries. A null argument leaves
        // the list cleared.
        imgs?.split(";")?.filter { it.isNotBlank() }?.let { imgList.addAll(it) }
    }

    @JavascriptInterface
    fun openImg(src: String?) {
        if (src.isNullOrEmpty()) return
        // The list is copied so that a later getImgArray cannot change the preview's list. An
        // image not in the list opens alone.
        val urls = if (imgList.contains(src)) ArrayList(imgList) else arrayListOf(src)
        NewsJumpUtil.toImagePreview(context, src, urls)
    }
}
