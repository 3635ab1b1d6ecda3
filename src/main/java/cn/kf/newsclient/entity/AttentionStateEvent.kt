package cn.kf.newsclient.entity

/**
 * 关注状态改变通知事件,将源tab的状态传递给关注tab,方便动态改变状态
 */
data class AttentionStateEvent(var code: Int, var studioId: String, var nowState: String) :
    BaseEvent(code)
