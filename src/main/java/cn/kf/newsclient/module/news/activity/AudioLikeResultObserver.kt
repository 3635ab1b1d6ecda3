/*
 * Applies the reply to a like toggle on the audio detail screen: status "1" flips the activity's
 * isLike flag, icon and likeNum, and takes the direction from the flag's value before the update;
 * any other status shows the server message.
 */
package cn.kf.newsclient.module.news.activity

import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.util.ReLoginDialog
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.BaseResponse

class AudioLikeResultObserver(private val activity: AudioDetailActivity) : (BaseResponse<*>) -> Unit {
    override fun invoke(it: BaseResponse<*>) {
        if ("1" == it.status) {
                    // "N" here means the screen was not liked, so this reply confirms a like: for
                    // example, likeNum 4 becomes 5 and the count view is refreshed.
                    if (activity.isLike == "N") {
                        toast("点赞成功!")
                        activity.isLike = "Y"
                        activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_select)
                        activity.likeNum=activity.likeNum+1
                        activity.setLikeNumShowOrHide()
                    } else {
                        toast("取消成功!")
                        activity.isLike = "N"
                        activity.findViewById<ImageView>(R.id.ivLike).setImageResource(R.mipmap.ic_like_unselect)
                        activity.likeNum=activity.likeNum-1
                        activity.setLikeNumShowOrHide()
                    }
                } else {
                    toast(it.message)
                    if (1 == it.loginExpired || 1 == it.otherDeviceLogin) {
                        ReLoginDialog.relogin()
                    }
                }
    }

}
