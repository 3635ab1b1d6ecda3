package cn.kf.newsclient.entity

/**
 * 发表评论事件
 */
data class PlayCommentsEvent(var code: Int, var nowComment: String) : BaseEvent(code)
