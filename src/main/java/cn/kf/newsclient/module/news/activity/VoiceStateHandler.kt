/*
 * Switches the voice icon between an animated playing background and the static logo as the
 * floating player's state changes.
 */
package cn.kf.newsclient.module.news.activity

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView

import cn.kf.newsclient.R

/**
 * @description : 悬浮播放控件状态变更的监听
 */
internal class VoiceStateHandler(val activity: ArticleDetailActivity) : (Boolean) -> Unit {
    override fun invoke(isPlaying: Boolean) {
        if (isPlaying) {
            // Resetting to 0 first is needed because setBackgroundResource ignores a repeat of the
            // current resource id; the reset forces a new drawable to load.
            activity.findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(0)
            activity.findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(R.drawable.audio_playing_line)
            // The cast expects audio_playing_line to be an AnimationDrawable, and start() begins
            // its frames.
            activity.findViewById<ImageView>(R.id.ivVoice).background?.let { background ->
                (background as AnimationDrawable).start()
            }
        } else {
            activity.findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(0)
            activity.findViewById<ImageView>(R.id.ivVoice).setBackgroundResource(R.mipmap.ico_voice_logo)
        }
    }

}
