/*
 * Defines the playback controls that MusicService's binder exposes to bound clients.
 */
package cn.kf.newsclient.module.audio

/**
 * 音频操作接口
 */
interface MusicOperationInterface {

    fun play(url: String)

    fun seekToPosition(position: Long)

    fun pause()

    fun moveon()

    fun rePlay()

    fun stop()

}
