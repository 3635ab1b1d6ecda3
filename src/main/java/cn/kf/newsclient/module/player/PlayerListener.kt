/*
 * Callbacks for playback completion, info events and state changes, the latter two tagged by item
 * position.
 */
package cn.kf.newsclient.module.player

import com.aliyun.player.bean.InfoBean

interface PlayerListener {
    // 播放完毕
    fun onCompletion()

    // 播放信息回调
    fun onInfo(position: Int, infoBean: InfoBean?)

    // 切换播放状态
    fun onPlayStateChanged(position: Int, playerState: Int)
}
