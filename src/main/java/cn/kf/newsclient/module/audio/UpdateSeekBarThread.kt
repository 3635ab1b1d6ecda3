/*
 * Thread that posts the service player's current position as code 3 about once a second, until
 * isStopThread is set or the player becomes null.
 */
package cn.kf.newsclient.module.audio

import cn.kf.newsclient.entity.MusicOperationBean
import org.greenrobot.eventbus.EventBus

/**
 * 子线程实时更新播放进度
 */
internal class UpdateSeekBarThread(private val service: MusicService) : Thread() {
    override fun run() {
        while (!service.isStopThread) {
            try {
                val current = (service.mediaPlayer ?: break).currentPosition
                EventBus.getDefault().post(MusicOperationBean(current, 3))
                Thread.sleep(1000)//1秒更新一次
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

    }
}
