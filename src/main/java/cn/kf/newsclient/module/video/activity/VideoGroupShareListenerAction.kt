/*
 * Connects the platform choice in the bottom share popup to the video group detail activity. For
 * WeChat, WeChat moments, QQ and QZone it first checks that the matching client is installed. If
 * not, it shows a toast from the popup's resources; otherwise it calls activity.share with that
 * media. Sina is shared without a check. LINK copies the detail URL to the clipboard, and POSTER
 * builds a BoardBean from the detail for activity.boardShare. Both LINK and POSTER return early
 * while the detail is not loaded.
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

/**
 * description :　分享监听事件
 *
 */
internal class VideoGroupShareListenerAction(
    private val activity: VideoGroupDetailActivity,
    private val popup: BottomSharePopup,
) : (BottomSharePopup.ListenerBuilder) -> Unit {

    override fun invoke(listener: BottomSharePopup.ListenerBuilder) {
        listener.shareToPlatform {
            when (it) {
                ShareMedia.WEIXIN -> {
                    // A WeChat API instance is created on each tap only to ask whether the client
                    // is installed; it is not kept.
                    val wxApi = WXAPIFactory.createWXAPI(activity, Constant.WX_APPID)
                    if (!wxApi.isWXAppInstalled) {
                        toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                    } else {
                        activity.share(ShareMedia.WEIXIN)
                    }
                }
                ShareMedia.WEIXIN_CIRCLE -> {
                    val wxApi = WXAPIFactory.createWXAPI(activity, Constant.WX_APPID)
                    if (!wxApi.isWXAppInstalled) {
                        toast(popup.resources.getString(R.string.share_uninstall_wx_client))
                    } else {
                        activity.share(ShareMedia.WEIXIN_CIRCLE)
                    }
                }
                ShareMedia.QQ -> {
                    // QQ and QZone both depend on the same QQ client check.
                    if (!PackageUtil.isQQClientAvailable(activity)) {
                        toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                    } else {
                        activity.share(ShareMedia.QQ)
                    }
                }
                ShareMedia.QZONE -> {
                    if (!PackageUtil.isQQClientAvailable(activity)) {
                        toast(popup.resources.getString(R.string.share_uninstall_qq_client))
                    } else {
                        activity.share(ShareMedia.QZONE)
                    }
                }
                ShareMedia.SINA -> activity.share(ShareMedia.SINA)
                // 复制详情链接
                ShareMedia.LINK -> {
                    // return@shareToPlatform leaves only this lambda, so a null detail skips the
                    // copy without any message.
                    val detailBean = activity.detailBean ?: return@shareToPlatform
                    // A null artUrl counts as empty here, so nothing is copied and a toast says
                    // why.
                    if (detailBean.artUrl.orEmpty().isEmpty()) {
                        toast(" " + "链接为空！无法复制到剪贴板！")
                        return@shareToPlatform
                    }

                    // The clip label is the detail title and the clip text is the URL.
                    val clipboard: ClipboardManager = activity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as ClipboardManager
                    // 将文本内容放到系统剪贴板里。
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(detailBean.title, detailBean.artUrl.orEmpty())
                    )
                    toast(UIUtils.getString(R.string.copy_link_notice))
                }
                // 生成分享海报
                ShareMedia.POSTER -> {
                    val detailBean = activity.detailBean ?: return@shareToPlatform
                    // The poster bean takes the id as contentId, the title as summary, and
                    // logoFile and artUrl as logoFile and url, with nulls turned into empty
                    // strings.
                    val boardBean = BoardBean().apply {
                        contentId = detailBean.id // 新闻/视频/图库ID
                        logoFile = detailBean.logoFile.orEmpty()
                        url = detailBean.artUrl.orEmpty()
                        summary = detailBean.title
                    }
                    // Creating the poster continues in the activity's boardShare.
                    activity.boardShare(boardBean)
                }
                else -> {}
            }
        }
    }
}
