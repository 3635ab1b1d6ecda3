/*
 * Applies a like-toggle reply. The current isLike, not the response, decides the direction. On
 * success isLike, its icon and likeNum flip by one before the count display refreshes.
 */
package cn.kf.newsclient.module.video.activity

import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.util.ReLoginDialog
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

internal class LikeObserver(
    private val activity: VideoDetailActivity
) : Function1<BaseResponse<*>, Unit> {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
            // E.g. isLike "N" with likeNum 4 becomes "Y" and 5; a second success goes back to "N"
            // and 4.
            if (activity.isLike == "N") {
                toast("点赞成功!")
                activity.isLike = "Y"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                activity.likeNum += 1
                activity.setLikeNumShowOrHide()
            } else {
                toast("取消成功!")
                activity.isLike = "N"
                activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                activity.likeNum -= 1
                activity.setLikeNumShowOrHide()
            }

        } else {
            toast(it.message)
            // Either flag equal to 1 opens the re-login dialog.
            if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                ReLoginDialog.relogin()
            }
        }
    }
}
