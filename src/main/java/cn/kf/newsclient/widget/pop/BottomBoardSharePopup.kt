/*
 * Bottom sheet for sharing a board: it shows the board's QR code, logo and summary. Each platform
 * button captures netView as a bitmap, saves it to the gallery and passes the saved path with the
 * chosen ShareMedia to the callback set through listener. The QQ and Qzone buttons first check
 * that the QQ client is installed. Any failure shows a toast and leaves the popup open.
 */
package cn.kf.newsclient.widget.pop

import android.content.Context

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.share.Share
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.ImageCacheUtils
import cn.kf.newsclient.util.PackageUtil

import com.king.zxing.util.CodeUtils
import com.lxj.xpopup.core.BottomPopupView
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.loadCenterCropWithHolder
import com.fenvoza.zvmodule.ext.toast

import kotlinx.android.synthetic.main.dialog_detail_board_share.view.*

/**
 * 栏目分享 BottomPopup 类
 */
class BottomBoardSharePopup(context: Context, var shareBean: BoardBean? = null) :
    BottomPopupView(context) {
    private var mListener: ListenerBuilder? = null
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_detail_board_share
    }

    override fun onCreate() {
        super.onCreate()
        txtCancel.click { dismiss() }
        txtWX.click {
            shareWithBitmap(ShareMedia.WEIXIN)
        }
        txtWment.click {
            shareWithBitmap(ShareMedia.WEIXIN_CIRCLE)
        }
        txtQQ.click {
            if (!PackageUtil.isQQClientAvailable(context)) {
                toast(resources.getString(R.string.share_uninstall_qq_client))
                return@click
            }
            shareWithBitmap(ShareMedia.QQ)
        }
        txtQzone.click {
            if (!PackageUtil.isQQClientAvailable(context)) {
                toast(resources.getString(R.string.share_uninstall_qq_client))
                return@click
            }
            shareWithBitmap(ShareMedia.QZONE)
        }
        txtSina.click {
            shareWithBitmap(ShareMedia.SINA)
        }
        shareBean?.run {
            if (this.url.isNotEmpty()) {
                // A QR code of size 120 is drawn only for a non-empty url; otherwise ivQCode is
                // left as it is.
                ivQCode.setImageBitmap(CodeUtils.createQRCode(this.url, 120))
            }
            // A null or empty logoFile falls back to the bundled board icon, which is also passed
            // as the holder image when a logo is loaded.
            if (this.logoFile.isNullOrEmpty()) {
                ivPic.setImageResource(R.mipmap.ico_share_board_top_ico)
            } else {
                ivPic.loadCenterCropWithHolder(
                    this.logoFile,
                    R.mipmap.ico_share_board_top_ico
                )
            }
            txtShareContent.text = this.summary
        }
    }

    private fun shareWithBitmap(media: ShareMedia) {
        // With no listener registered, a platform click does nothing: no capture, no save, no
        // dismiss.
        if (mListener == null) return
        val shareUrl = getBitMap() ?: return
        // Dismissal comes only after the image is saved, so a failed capture or save keeps the
        // sheet open for another try.
        dismiss()
        mListener?.platformClick?.invoke(media, shareUrl)
    }

    private fun getBitMap(): String? {
        // Captures netView as it is currently drawn, so it shows whatever onCreate has already put
        // into it.
        val bitmap = Share.getBitmapByView(netView)
        if (bitmap == null) {
            toast("截图失败，请稍后重试")
            return null
        }
        // A null or empty path from the save counts as failure.
        val shareUrl = ImageCacheUtils.saveImageToGallery(bitmap)
        if (shareUrl.isNullOrEmpty()) {
            toast("图片保存失败")
            return null
        }
        return shareUrl
    }

    /**
     * 监听构造
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        ListenerBuilder().let {
            listenerBuilder(it)
            mListener = it
        }
    }

    inner class ListenerBuilder {
        /**
         * Receives the chosen platform and the saved image path.
         */
        internal var platformClick: ((ShareMedia, String) -> Unit)? = null
        fun shareToPlatform(action: (ShareMedia, String) -> Unit) {
            platformClick = action
        }
    }
}
