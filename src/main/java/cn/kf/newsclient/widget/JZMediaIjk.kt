/*
 * prepare discards any earlier player, starts a new HandlerThread and a main-thread handler, and
 * builds and asynchronously prepares an IjkMediaPlayer on that thread. release hands the player's
 * teardown and the thread's quit to the same thread. The texture view's SurfaceTexture is kept in
 * SAVED_SURFACE: the first one triggers prepare, later ones are put back onto the texture view,
 * and release clears it.
 */
package cn.kf.newsclient.widget

import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface

import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * 用 ijkplayer 播放的 Jzvd 媒体接口：播放器调用在媒体线程执行，
 * 播放器回调转到主线程通知 Jzvd（准备完成、完成、出错、缓冲、跳转、尺寸）；
 * 进度由 Jzvd 的计时器读取 getCurrentPosition/getDuration
 */
class JZMediaIjk(jzvd: Jzvd) : JZMediaInterface(jzvd), IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
    IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnVideoSizeChangedListener {

    private var ijkMediaPlayer: IjkMediaPlayer? = null

    override fun prepare() {
        // Tears down any earlier player and its thread before new ones replace them.
        release()
        mMediaHandlerThread = HandlerThread("JZVD").apply { start() }
        mMediaHandler = Handler(mMediaHandlerThread.looper)
        handler = Handler(Looper.getMainLooper())
        // Posted calls such as start queue behind this block, while direct reads like isPlaying
        // and getDuration see null and return false or 0 until it has run.
        mMediaHandler.post {
            ijkMediaPlayer = IjkMediaPlayer().apply {
                setOnPreparedListener(this@JZMediaIjk)
                setOnCompletionListener(this@JZMediaIjk)
                setOnBufferingUpdateListener(this@JZMediaIjk)
                setOnSeekCompleteListener(this@JZMediaIjk)
                setOnErrorListener(this@JZMediaIjk)
                setOnInfoListener(this@JZMediaIjk)
                setOnVideoSizeChangedListener(this@JZMediaIjk)
                setDataSource(jzvd.jzDataSource.currentUrl.toString(), jzvd.jzDataSource.headerMap)
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setScreenOnWhilePlaying(true)
                // If the texture surface already exists, the player renders into it from the
                // start.
                SAVED_SURFACE?.let { setSurface(Surface(it)) }
                // Returns at once; onPrepared arrives later and is relayed to jzvd on the main
                // thread.
                prepareAsync()
            }
        }
    }

    override fun start() {
        mMediaHandler?.post {
            ijkMediaPlayer?.start()
            // 播放器不输出画面，收不到首帧回调：开始播放即按开始渲染通知 Jzvd（进入播放状态）
            handler.post { jzvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0) }
        }
    }

    override fun pause() {
        mMediaHandler?.post { ijkMediaPlayer?.pause() }
    }

    override fun isPlaying(): Boolean = ijkMediaPlayer?.isPlaying ?: false

    override fun seekTo(time: Long) {
        mMediaHandler?.post { ijkMediaPlayer?.seekTo(time) }
    }

    override fun release() {
        // With no player there is nothing to do. The field is cleared at once so later calls on
        // this instance become no-ops, while the posted teardown keeps its own reference.
        val player = ijkMediaPlayer ?: return
        val thread = mMediaHandlerThread
        ijkMediaPlayer = null
        // Clearing the saved texture makes the next onSurfaceTextureAvailable take the prepare
        // branch again.
        SAVED_SURFACE = null
        mMediaHandler.post {
            player.setSurface(null)
            player.release()
            // Quitting last lets the surface detach and the release finish first on this same
            // thread.
            thread.quit()
        }
    }

    /**
     * Read directly rather than posted, because a value must be returned; 0 before the player
     * exists or after release.
     */
    override fun getCurrentPosition(): Long = ijkMediaPlayer?.currentPosition ?: 0

    override fun getDuration(): Long = ijkMediaPlayer?.duration ?: 0

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        mMediaHandler?.post { ijkMediaPlayer?.setVolume(leftVolume, rightVolume) }
    }

    override fun setSpeed(speed: Float) {
        mMediaHandler?.post { ijkMediaPlayer?.setSpeed(speed) }
    }

    override fun setSurface(surface: Surface?) {
        // Unlike the other controls, this calls the player on the caller's thread.
        ijkMediaPlayer?.setSurface(surface)
    }

    override fun onPrepared(mp: IMediaPlayer) {
        handler.post { jzvd.onPrepared() }
    }

    override fun onCompletion(mp: IMediaPlayer) {
        handler.post { jzvd.onCompletion() }
    }

    override fun onBufferingUpdate(mp: IMediaPlayer, percent: Int) {
        handler.post { jzvd.setBufferProgress(percent) }
    }

    override fun onSeekComplete(mp: IMediaPlayer) {
        handler.post { jzvd.onSeekComplete() }
    }

    override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onError(what, extra) }
        // Returning true reports the error as handled.
        return true
    }

    override fun onInfo(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        handler.post { jzvd.onInfo(what, extra) }
        return false
    }

    override fun onVideoSizeChanged(mp: IMediaPlayer, width: Int, height: Int, sarNum: Int, sarDen: Int) {
        handler.post { jzvd.onVideoSizeChanged(width, height) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // First surface: keep it and start preparing, since prepare reads SAVED_SURFACE. A later
        // surface, e.g. after the view is attached again, is replaced by the saved one so drawing
        // continues into the texture the player already uses.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface
            prepare()
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false keeps the SurfaceTexture alive after its view lets go of it, which is what
     * allows the saved one to be put back.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
