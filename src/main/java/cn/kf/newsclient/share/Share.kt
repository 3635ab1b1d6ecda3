/*
 * Renders an on-screen poster view into a bitmap and shares an image file to one platform through
 * the Umeng share API. share takes a file path, so a rendered bitmap has to be saved to disk
 * before it can be shared. Only a successful share records analytics. Failures are logged, and for
 * WeChat some failures also show a toast.
 */
package cn.kf.newsclient.share

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

import cn.kf.newsclient.R
import cn.kf.newsclient.util.UmengAnalyticsHelper

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils

import java.io.File

/**
 * 海报分享：把页面上的海报 View 截成图片，保存后把图片分享到各平台
 */
object Share {

    /**
     * 把 view 画到白底图片上；view 还没有尺寸时返回 null
     */
    fun getBitmapByView(view: View): Bitmap? {
        // A view that has not been laid out has zero size. Bitmap.createBitmap throws for a zero
        // width or height, so null is returned instead.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The canvas is filled white first, so transparent parts of the view come out white in the
        // image.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }

    /**
     * 把图片文件 path 分享到 media；成功后记分享埋点（id、author、publishDate）
     */
    fun share(
        activity: Activity,
        media: ShareMedia,
        path: String,
        id: String = "",
        author: String = "",
        publishDate: String = ""
    ) {
        // The same file serves as both the image and its thumbnail.
        val image = UMImage(activity, File(path))
        image.thumb = UMImage(activity, File(path))
        ShareAction(activity)
            .withMedia(image)
            .setPlatform(media.toUmeng())
            .setCallback(object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {}

                override fun onResult(p0: SHARE_MEDIA?) {
                    // The empty-string defaults are passed through when id, author or publishDate
                    // are not given.
                    UmengAnalyticsHelper.trackShare(activity, id, author, publishDate)
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                    LogUtils.e("分享失败 ${p1?.message}")
                    // Only WeChat or WeChat Moments errors whose message contains "2008" show the
                    // share_uninstall_wx_client toast. All other errors are only logged.
                    if ((p0 == SHARE_MEDIA.WEIXIN || p0 == SHARE_MEDIA.WEIXIN_CIRCLE) && p1?.message?.contains("2008") == true) {
                        toast(activity.getString(R.string.share_uninstall_wx_client))
                    }
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    LogUtils.e("分享取消")
                }
            })
            .share()
    }
}
