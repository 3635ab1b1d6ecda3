/*
 * Handles a platform choice from the share popup in two passes. The first pass checks that the
 * WeChat or QQ client is installed and stops with a toast if it is not. The second pass dispatches
 * by media: social platforms go to activity.share, LINK copies the article URL to the clipboard,
 * and POSTER builds a BoardBean from detailBean for activity.boardShare. Any other media value
 * does nothing.
 */
package cn.kf.newsclient.module.news.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.widget.pop.BottomNewsSharePopup

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

/**
 *  第三方分享点击触发的监听
 */
internal class ShareMediaHandler(val activity: ArticleDetailActivity, val popup: BottomNewsSharePopup) :
    (ShareMedia) -> Unit {
    override fun invoke(media: ShareMedia) {
        when (media) {
            ShareMedia.WEIXIN, ShareMedia.WEIXIN_CIRCLE -> {
                // WEIXIN and WEIXIN_CIRCLE both need the WeChat app, and the early return keeps
                // activity.share from being called.
                if (!WXAPIFactory.createWXAPI(activity, Constant.WX_APPID).isWXAppInstalled) {
                    toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                    return
                }
            }
            ShareMedia.QQ, ShareMedia.QZONE -> {
                if (!PackageUtil.isQQClientAvailable(activity)) {
                    toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                    return
                }
            }
            else -> {
            }
        }
        // SINA has no install check, so it goes straight to activity.share.
        when (media) {
            ShareMedia.WEIXIN, ShareMedia.WEIXIN_CIRCLE, ShareMedia.QQ, ShareMedia.QZONE, ShareMedia.SINA -> activity.share(
                media
            )
            ShareMedia.LINK  -> {
                // If the details are not loaded, LINK and POSTER do nothing and show no message.
                val bean = activity.detailBean?:return
                // Null and empty URLs return here, so the ?: fallback below only satisfies the
                // nullable type.
                if (bean.artUrl.isNullOrEmpty()) {
                    toast(" 链接为空！无法复制到剪贴板！")
                    return
                }
                val mClipboardManager = activity.getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                mClipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        bean.title,
                        bean.artUrl ?: ""
                    )
                )
                toast(UIUtils.getString(R.string.copy_link_notice))
            }
            ShareMedia.POSTER -> {
                val bean = activity.detailBean?:return
                // Null logoFile and artUrl become empty strings, so the poster bean gets non-null
                // values; the article title is used as the summary.
                val boardBean = BoardBean()
                boardBean.apply {
                    contentId = bean.id
                    logoFile = bean.logoFile ?: ""
                    url = bean.artUrl ?: ""
                    summary = bean.title
                }
                activity.boardShare(boardBean)
            }
            else -> {
            }
        }
    }

}
