/*
 * Handles a tap on an episode in the chapter list of the video group detail screen. It stores the
 * chosen index on the activity. If the episode path starts with "http", it plays that path in the
 * JzvdStd player; otherwise it hides the player and gives the path to the activity's web view.
 * Either way it then switches the tab header to the about tab. If the activity has a nav
 * controller, it also opens the description destination with the episode intro.
 */
package cn.kf.newsclient.module.video.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import cn.jzvd.JzvdStd
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.module.video.adapter.VideoChapterAdapter
import cn.kf.newsclient.util.ext.loadCenterCrop

import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.ext.visible

/**
 * description :　分集点击事件
 *
 */
internal class ChapterItemClickAction(
    private val activity: VideoGroupDetailActivity,
    private val beans: List<NewsDetailBean>
) :
    (VideoChapterAdapter.ListenerBuilder) -> Unit {

    /**
     * Registers the click callback on the adapter's listener builder. Episodes are always read
     * from the first bean's videolist, indexed by the clicked position.
     */
    override fun invoke(listener: VideoChapterAdapter.ListenerBuilder) {
        listener.onItemClick { position ->
            activity.nowVideoIndex = position
            // A path with the "http" prefix goes to the player. An empty path, or one without that
            // prefix, falls through to the web view branch.
            if (beans[0].videolist[position].videopath.isNotEmpty() && beans[0].videolist[position].videopath.startsWith(
                    "http"
                )
            ) {//视频播放
                activity.findViewById<FrameLayout>(R.id.flVideo).visible()
                activity.findViewById<FrameLayout>(R.id.lVideoWebview).gone()
                activity.findViewById<JzvdStd>(R.id.video_player)
                    .setUp(
                        beans[0].videolist[position].videopath,
                        beans[0].videolist[position].VTitle
                    )// 设置视频源.
                activity.findViewById<JzvdStd>(R.id.video_player).posterImageView
                    .loadCenterCrop(beans[0].videolist[position].videologo)

                activity.findViewById<JzvdStd>(R.id.video_player).startVideo()// 播放视频

                activity.findViewById<JzvdStd>(R.id.video_player).backButton.visible()
                // This handler is set again on every episode tap and replaces the previous one.
                // When the player's screen value is 1 it calls JzvdStd.backPress() and keeps the
                // back button shown; otherwise it closes the activity.
                activity.findViewById<JzvdStd>(R.id.video_player).backButton.click {
                    if (activity.findViewById<JzvdStd>(R.id.video_player).screen == 1) {
                        JzvdStd.backPress()
                        activity.findViewById<JzvdStd>(R.id.video_player).backButton.visible()
                    } else {
                        activity.finish()
                    }
                }
            } else {//webview加载
                activity.findViewById<FrameLayout>(R.id.flVideo).gone()
                activity.findViewById<FrameLayout>(R.id.lVideoWebview).visible()
                activity.initWebview(beans[0].videolist[position].videopath)
            }

            // Both branches end here: the about title turns red and its underline shows, while the
            // comment title turns grey and its underline is hidden.
            activity.findViewById<TextView>(R.id.txtAbout)
                .textColor(R.color.color_d7000f)
            activity.findViewById<TextView>(R.id.txtTopComment)
                .textColor(R.color.color_999999)
            activity.findViewById<View>(R.id.viewAbout).visible()
            activity.findViewById<View>(R.id.viewComent).invisible()

            activity.navController?.let {
                val bundle = Bundle()
                // A null intro is sent as an empty string, so the description page always gets a
                // "des" value.
                bundle.putSerializable("des", beans[0].videolist[position].vintro ?: "")
                it.navigate(R.id.navigation_des, bundle)
            }
        }
    }
}
