package cn.kf.newsclient.entity

/**
 * 状态Bean
 */
data class StatusInfoBean(
    var isFavorite: Boolean = false,//是否收藏
    var favoriteCount: Int = 0,//收藏次数
    var isLike: Boolean = false,//是否已点赞
    var likeCount: Int = 0,//点赞次数
    var commentTotal: Int = 0,//评论次数
    var isComment: Boolean = false,//是否隐藏了评论功能
    var commentVerify: Boolean = true,
)
