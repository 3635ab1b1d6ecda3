// Stand-in for the Aliyun player SDK's InfoCode: what an InfoBean reports.
package com.aliyun.player.bean;

public enum InfoCode {
    BufferedPosition, CurrentPosition
}
