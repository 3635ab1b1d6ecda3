// Stand-in for the Aliyun player SDK's AliPlayer: keeps the state, source and position the calls
// set and plays nothing. prepare() reports onPrepared later on the main thread (then starts when
// auto-play is on); state changes go to OnStateChangedListener, the first start after a prepare to
// OnRenderingStartListener, and seeks to OnInfoListener as CurrentPosition. Sizes and duration are 0.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UrlSource source;
    private MediaInfo mediaInfo;
    private int state = idle;
    private boolean autoPlay, loop, rendered;
    private long position;
    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnStateChangedListener onStateChangedListener;
    private OnInfoListener onInfoListener;

    AliPlayer() {
    }

    public void setDataSource(UrlSource source) {
        this.source = source;
    }

    public UrlSource getDataSource() {
        return source;
    }

    /**
     * The surface is dropped here, unlike the Aliyun player, which draws its video frames onto the
     * surface it is given.
     */
    public void setSurface(Surface surface) {
    }

    public void prepare() {
        handler.post(() -> {
            mediaInfo = new MediaInfo();
            rendered = false;
            setState(prepared);
            if (onPreparedListener != null) onPreparedListener.onPrepared();
            if (autoPlay) start();
        });
    }

    public void start() {
        setState(started);
        if (!rendered && mediaInfo != null) {
            rendered = true;
            if (onRenderingStartListener != null) onRenderingStartListener.onRenderingStart();
        }
    }

    public void pause() {
        setState(paused);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        mediaInfo = null;
        setState(stopped);
    }

    public void release() {
        stop();
        onPreparedListener = null;
        onRenderingStartListener = null;
        onStateChangedListener = null;
        onInfoListener = null;
    }

    public void seekTo(long position, SeekMode mode) {
        this.position = position;
        if (onInfoListener == null) return;
        InfoBean info = new InfoBean();
        info.setCode(InfoCode.CurrentPosition);
        info.setExtraValue(position);
        onInfoListener.onInfo(info);
    }

    public void seekTo(int position, SeekMode mode) {
        seekTo((long) position, mode);
    }

    public int getPlayerState() {
        return state;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** Null until prepared. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Only stored here, unlike the Aliyun player, which restarts playback from the beginning on
     * reaching the end when loop is on.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Never called: nothing plays to its end. */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    private void setState(int newState) {
        state = newState;
        if (onStateChangedListener != null) onStateChangedListener.onStateChanged(newState);
    }
}
