/*
 * Wraps one AliPlayer and the TextureView it draws into, and passes the player's callbacks on to
 * listeners set by the owner, tagged with slot. bindUrl stops the player and prepares a new
 * source. startPlay either starts at once or uses the preparing and startWhenPrepared flags to
 * hold the start until the prepared callback runs. Single taps go through pausePlay and
 * resumePlay. Nothing is drawn until initTextureView has been called, because the player gets its
 * surface only when a view's surface becomes available. After release, every method does nothing.
 */
package cn.kf.newsclient.module.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource

/**
 * 一个播放器及其画面：AliPlayer 渲染到 TextureView 上。
 * slot 是它在播放器池中的位置，回调里作为 position 传出。
 */
class AliyunRenderView(context: Context, private val slot: Int) : FrameLayout(context) {

    /**
     * Null only after release; every use goes through a safe call.
     */
    var aliPlayer: AliPlayer? = AliPlayerFactory.createAliPlayer(context)
        private set
    var textureView: TextureView? = null
        private set

    private var mOnPrepareListener: ((Int) -> Unit)? = null
    private var mOnRenderStartListener: (() -> Unit)? = null
    private var mOnDoubleClickListener: ((MotionEvent?) -> Unit)? = null
    private var mPlayerListener: PlayerListener? = null

    // 正在准备；准备完成后是否开始播放（startPlay 早于准备完成时）
    private var preparing = false
    private var startWhenPrepared = false

    val isPlaying: Boolean
        get() = aliPlayer?.playerState == IPlayer.started

    init {
        aliPlayer?.apply {
            // The prepare listener runs before the held start, so the owner hears that this slot
            // is prepared even when startPlay asked for playback earlier.
            setOnPreparedListener {
                preparing = false
                mOnPrepareListener?.invoke(slot)
                if (startWhenPrepared) {
                    startWhenPrepared = false
                    start()
                }
            }
            setOnRenderingStartListener { mOnRenderStartListener?.invoke() }
            setOnStateChangedListener {
                // A stop ends any pending preparation. A later startPlay then prepares again
                // instead of waiting for a prepared callback that will never arrive.
                if (it == IPlayer.stopped) preparing = false
                mPlayerListener?.onPlayStateChanged(slot, it)
            }
            setOnInfoListener { mPlayerListener?.onInfo(slot, it) }
            setOnCompletionListener { mPlayerListener?.onCompletion() }
        }
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true here lets the detector receive the rest of the gesture, so taps and
        // double taps are reported.
        override fun onDown(e: MotionEvent): Boolean = true

        // 单击暂停/继续
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (isPlaying) pausePlay() else resumePlay()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            mOnDoubleClickListener?.invoke(e)
            return true
        }
    })

    /**
     * 新建画面并绑定到播放器；旧画面从它所在的布局中移除，调用方把返回的画面加入自己的布局。
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initTextureView(): TextureView {
        textureView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val view = TextureView(context)
        view.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                aliPlayer?.setSurface(Surface(surface))
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // The identity check stops an old, replaced view from clearing the surface that a
                // newer view has already given the player.
                if (textureView === view) aliPlayer?.setSurface(null)
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        view.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        textureView = view
        return view
    }

    /**
     * 设置播放地址并准备；空地址只停止播放。
     */
    fun bindUrl(url: String?) {
        val player = aliPlayer ?: return
        player.stop()
        // Cleared before the empty-URL return, so a start held for the previous source never fires
        // for the new one.
        startWhenPrepared = false
        if (url.isNullOrEmpty()) return
        player.setDataSource(UrlSource().apply { uri = url })
        preparing = true
        player.prepare()
    }

    fun setLoop(loop: Boolean) {
        aliPlayer?.isLoop = loop
    }

    /**
     * 已准备好（或暂停）时直接播放；停止后需重新准备，准备完成再播放。
     */
    fun startPlay() {
        val player = aliPlayer ?: return
        // Order matters: a pending preparation only holds the start. A prepared or paused player
        // starts directly. A stopped player that still has a source is prepared again with the
        // start held. When already started or without a source, nothing happens.
        when {
            preparing -> startWhenPrepared = true
            player.playerState == IPlayer.prepared || player.playerState == IPlayer.paused -> player.start()
            player.playerState != IPlayer.started && player.dataSource != null -> {
                startWhenPrepared = true
                preparing = true
                player.prepare()
            }
        }
    }

    fun pausePlay() {
        if (isPlaying) aliPlayer?.pause()
    }

    fun resumePlay() {
        if (!isPlaying) startPlay()
    }

    fun setMOnPrepareListener(listener: (Int) -> Unit) {
        mOnPrepareListener = listener
    }

    fun setMOnRenderStartListener(listener: () -> Unit) {
        mOnRenderStartListener = listener
    }

    fun setMOnDoubleClickListener(listener: (MotionEvent?) -> Unit) {
        mOnDoubleClickListener = listener
    }

    fun setOnPlayerListener(listener: PlayerListener?) {
        mPlayerListener = listener
    }

    fun release() {
        textureView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        textureView = null
        aliPlayer?.release()
        aliPlayer = null
    }
}
