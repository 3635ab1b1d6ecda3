/*
 * Runs the platform picked in the share popup. The WeChat and QQ targets first check that the
 * client app is installed; if not, they show a toast and return without sharing. Weibo shares at
 * once. LINK copies the article URL to the clipboard, and POSTER builds a BoardBean for the
 * activity's poster share. Both need a loaded detail and stop quietly without one, and other media
 * do nothing.
 */
package cn.kf.newsclient.module.video.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BoardBean
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.share.ShareMedia
import cn.kf.newsclient.util.PackageUtil
import cn.kf.newsclient.widget.pop.BottomSharePopup

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

//平台选择
class ShareMediaAction(
    private val activity: VideoDetailActivity,
    private val popup: BottomSharePopup
) : (ShareMedia) -> Unit {

    override fun invoke(media: ShareMedia) {
        when (media) {
            ShareMedia.WEIXIN -> {
                //微信点击
                val api = WXAPIFactory.createWXAPI(activity, Constant.WX_APPID)
                // A new WeChat API object is made on each tap only to read the installed flag, and
                // returning here skips activity.share.
                if (!api.isWXAppInstalled) {
                    toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                    return
                }
                activity.share(ShareMedia.WEIXIN)
            }
            ShareMedia.WEIXIN_CIRCLE -> {
                //朋友圈
                val api = WXAPIFactory.createWXAPI(activity, Constant.WX_APPID)
                // Same installed check as plain WeChat, with the same notice.
                if (!api.isWXAppInstalled) {
                    toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                    return
                }
                activity.share(ShareMedia.WEIXIN_CIRCLE)
            }
            ShareMedia.SINA -> {
                //微博
                activity.share(ShareMedia.SINA)
            }
            ShareMedia.QQ -> {
                //QQ
                if (!PackageUtil.isQQClientAvailable(activity)) {
                    toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                    return
                }
                activity.share(ShareMedia.QQ)
            }
            ShareMedia.QZONE -> {
                //QQ空间
                if (!PackageUtil.isQQClientAvailable(activity)) {
                    toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                    return
                }
                activity.share(ShareMedia.QZONE)
            }

            ShareMedia.LINK -> { //复制链接
                // With no detail loaded, nothing is copied and no toast is shown.
                val bean = activity.detailBean ?: return
                // isNullOrEmpty covers both null and empty URLs, so only a non-empty URL reaches
                // the clipboard.
                if (bean.artUrl.isNullOrEmpty()) {
                    toast(" 链接为空！无法复制到剪贴板！")
                } else {
                    val service =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is the title and the text is the article URL.
                    val clip = ClipData.newPlainText(bean.title, bean.artUrl ?: "")
                    // Replaces whatever is on the primary clip.
                    service.setPrimaryClip(clip)
                    toast(UIUtils.getString(R.string.copy_link_notice))
                }
            }
            ShareMedia.POSTER -> { //生成海报
                val bean = activity.detailBean ?: return
                // The poster bean takes the id, logo and URL from the detail, with an empty string
                // for a null logo or URL, and uses the title as its summary.
                activity.boardShare(BoardBean().apply {
                    this.contentId = bean.id
                    this.logoFile = bean.logoFile ?: ""
                    this.url = bean.artUrl ?: ""
                    this.summary = bean.title//简介
                })
            }
            else -> {
            }
        }
    }
}
