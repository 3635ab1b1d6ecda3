// Stand-in for the Aliyun player SDK's MediaInfo: the stand-in plays nothing, so the duration is 0.
package com.aliyun.player.nativeclass;

public class MediaInfo {
    public int getDuration() {
        return 0;
    }
}
