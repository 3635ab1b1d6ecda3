// Stand-in for ijkplayer's AbstractMediaPlayer: keeps the data source, play state and position the
// calls set, and plays no media. Every source lasts DURATION: while playing, the position runs with
// the (test) clock and at the end playback stops and onCompletion is called on the main thread.
// prepareAsync reports onPrepared later on the main thread, seekTo reports onSeekComplete likewise.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    public static final long DURATION = 60_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private volatile boolean playing;
    /** The position when playback last started, paused or sought, at uptime startedAt. */
    private volatile long position, startedAt;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnCompletionListener onCompletionListener;
    private final Runnable end = () -> {
        playing = false;
        position = DURATION;
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    };

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    @Override
    public void start() {
        if (playing) return;
        if (position >= DURATION) position = 0;
        playing = true;
        run();
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(end);
    }

    @Override
    public void stop() {
        pause();
    }

    /** Counts the position from now and schedules the end. */
    private void run() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        if (playing) handler.postDelayed(end, DURATION - position);
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        playing = false;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onSeekCompleteListener = null;
        onCompletionListener = null;
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, DURATION));
        run();
        handler.post(() -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
        });
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public long getDuration() {
        return dataSource == null ? 0 : DURATION;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /** Never called: nothing buffers. */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    /** Never called: there is no video. */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    /** Never called: nothing fails. */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    /** Never called. */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
