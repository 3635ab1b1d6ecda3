/*
 * Handles the video page's back button: when the player's screen value is 1 it calls
 * JzvdStd.backPress and shows the player's back button again, otherwise it finishes the activity.
 */
package cn.kf.newsclient.module.video.activity

import android.view.View

import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import com.fenvoza.zvmodule.ext.visible

/**
 * 返回
 */
class BackClickAction(private val activity: VideoDetailActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (activity.findViewById<JzvdStd>(R.id.video_player).screen == 1) {
            JzvdStd.backPress()//如果是全屏,则返回
            activity.findViewById<JzvdStd>(R.id.video_player).backButton.visible()
        } else {
            activity.finish()
        }
    }
}
