/*
 * Acts on a platform chosen in the audio screen's bottom share popup. Both WeChat targets and both
 * QQ targets first check that the matching client is installed, and otherwise show a toast and
 * stop; SINA shares directly. LINK copies the article URL to the clipboard and POSTER hands a
 * BoardBean to boardShare, and both do nothing while detailBean is null.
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
import cn.kf.newsclient.widget.pop.BottomSharePopup

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

internal class AudioShareMediaHandler(
	private val activity: AudioDetailActivity,
	private val popup: BottomSharePopup
): (ShareMedia) -> Unit {
	override fun invoke(media: ShareMedia) {
		// Media outside these seven cases do nothing.
		when (media) {
			ShareMedia.WEIXIN -> {
				// The install check builds a WeChat API object with the app id and reads
				// isWXAppInstalled each time.
				if (!WXAPIFactory.createWXAPI(
						activity, Constant.WX_APPID
					).isWXAppInstalled
				) {
					toast(popup.resources.getString(R.string.share_uninstall_wx_client))
					return
				}
				activity.share(ShareMedia.WEIXIN)
			}
			ShareMedia.WEIXIN_CIRCLE -> {
				if (!WXAPIFactory.createWXAPI(
						activity, Constant.WX_APPID
					).isWXAppInstalled
				) {
					toast(popup.resources.getString(R.string.share_uninstall_wx_client))
					return
				}
				activity.share(ShareMedia.WEIXIN_CIRCLE)
			}
			ShareMedia.QQ -> {
				if (!PackageUtil.isQQClientAvailable(activity)) {
					toast(
						popup.resources.getString(R.string.share_uninstall_qq_client)
					)
					return
				}
				activity.share(ShareMedia.QQ)
			}
			ShareMedia.QZONE -> {
				if (!PackageUtil.isQQClientAvailable(activity)) {
					toast(
						popup.resources.getString(R.string.share_uninstall_qq_client)
					)
					return
				}
				activity.share(ShareMedia.QZONE)
			}
			ShareMedia.SINA -> activity.share(ShareMedia.SINA)
			ShareMedia.LINK -> {
				// 复制链接
				val bean = activity.detailBean ?: return
				// A null URL counts as empty, so both cases stop here with a toast.
				if ((bean.artUrl ?: "").isEmpty()) {
					toast(" 链接为空！无法复制到剪贴板！")
					return
				}
				// 复制到剪贴板
				val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
				// The clip label is the title and the clip text is the URL.
				manager.setPrimaryClip(ClipData.newPlainText(bean.title, bean.artUrl ?: ""))
				toast(UIUtils.getString(R.string.copy_link_notice))
			}
			ShareMedia.POSTER -> {
				// 生成海报
				val bean = activity.detailBean ?: return
				// The poster's summary takes the title, and a missing logo or URL becomes an empty
				// string.
				val postBean = BoardBean()
				postBean.contentId = bean.id
				postBean.logoFile = bean.logoFile ?: ""
				postBean.url = bean.artUrl ?: ""
				postBean.summary = bean.title
				activity.boardShare(postBean)
			}
			else -> {}
		}
	}
}
