/*
 * Bound Android service that owns one IjkExoMediaPlayer and exposes playback control through the
 * binder it returns. The player is created in onCreate, then released and nulled in onUnbind, so
 * it exists only between creation and unbinding. Playback events go out on the default EventBus as
 * MusicOperationBean values: code 1 carries the duration once prepared, code 2 marks completion,
 * and code 3 carries the periodic position. The isStopThread flag is cleared on each bind and set
 * on unbind, which ends the progress threads.
 */
package cn.kf.newsclient.module.audio

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import cn.kf.newsclient.entity.MusicOperationBean
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import tv.danmaku.ijk.media.exo.IjkExoMediaPlayer

/**
 * 系统音频播放服务
 */
class MusicService : Service() {

    internal var mediaPlayer: IjkExoMediaPlayer? = null
    /**
     * Every UpdateSeekBarThread reads this as its loop condition, so setting it to true stops all
     * of them.
     */
    internal var isStopThread =false

    override fun onCreate() {
        super.onCreate()
        Log.d("音频", "onCreate()")

        mediaPlayer = IjkExoMediaPlayer(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d("音频", "onBind()")
        isStopThread =false
        return MyBinder()
    }

    inner class MyBinder : Binder(), MusicOperationInterface {

        /**
         * Each call starts a new progress thread on top of any that are already running.
         */
        override fun play(path: String) {
            Log.d("执行方法", "play()")
            plays(path)
            updateSeekBar()
        }

        override fun seekToPosition(position: Long) {
            mediaPlayer!!.seekTo(position)
        }

        override fun pause() {
            Log.d("执行方法", "pause()")
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }

        override fun moveon() {
            Log.d("执行方法", "moveon()")
            mediaPlayer!!.start()
        }

        override fun rePlay() {
            Log.d("执行方法", "rePlay()")
            mediaPlayer!!.start()
            mediaPlayer!!.seekTo(0)
            updateSeekBar()
        }

        override fun stop() {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }
        }

        /**
         * reset returns the player to idle so that setDataSource can load the new path; if
         * setDataSource throws an IOException, it is printed and start is never reached.
         */
        private fun plays(path: String) {
            try {
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!.prepareAsync()

                mediaPlayer!!.start()

                 mediaPlayer!!.setOnPreparedListener{
                    val duration = it.duration
                    EventBus.getDefault().post(MusicOperationBean(duration, 1))
                }

                mediaPlayer!!.setOnCompletionListener{
                    EventBus.getDefault().post(MusicOperationBean(0, 2))
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * 开在子线程中实时更新进度
         */
        private fun updateSeekBar() {
            val thread = UpdateSeekBarThread(this@MusicService)
            thread.start()
        }
    }

    /**
     * 回收资源
     */
    override fun onUnbind(intent: Intent): Boolean {
        Log.d("音频", "onUnbind()")
        // Signals the progress threads to stop before the player is released.
        isStopThread =true
        mediaPlayer!!.release()
        mediaPlayer = null
        return super.onUnbind(intent)
    }
}
