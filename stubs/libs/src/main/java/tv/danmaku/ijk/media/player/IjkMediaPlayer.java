// Stand-in for ijkplayer's IjkMediaPlayer (the FFmpeg player, here without native code): options,
// headers and speed are accepted and have no effect.
package tv.danmaku.ijk.media.player;

import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path);
    }

    public void setSpeed(float speed) {
    }
}
