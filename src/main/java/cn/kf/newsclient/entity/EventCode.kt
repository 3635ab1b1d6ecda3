/*
 * Groups integer event codes as compile-time constants in one object, so callers compare plain Int
 * values instead of bare literals.
 */
package cn.kf.newsclient.entity

object EventCode {
    /**
     * Codes run consecutively from 100 to 118 with no duplicates, so each value matches exactly
     * one constant.
     */
    const val USERINFO_UPDATE: Int = 100
    const val ATTENTION_STATUS_COUNT_UPDATE: Int = 101
    const val LIKE_COLLECT_COUNT_UPDATE: Int = 102
    const val USERINFO_UPDATE_MOBILE: Int = 103
    const val PUB_PUBLISH: Int = 104
    const val HOME_ATTENTION_CHANGE: Int = 105
    const val USER_ACTION_DESTROY: Int = 106
    const val RECOMMEND_ATTENTION_CHANGE: Int = 107
    const val MSG_UPDATE: Int = 108
    const val ATTENTION_STATUS_SEARCH_UPDATE: Int = 109
    const val COMMENT_COUNT_PLAY_UPDATE: Int = 110
    const val ATTENTION_GO_LOCAL: Int = 111

    //强制跳转消息
    const val PUSH_NOTIFY: Int = 112

    const val POLICY_SUBMIT_SUCCESS: Int = 113

    //评论发布成功修改发布状态
    const val USER_COMMENT_PUBLISH: Int = 114

    //修改密码成功
    const val USERINFO_UPDATE_PWD: Int = 115

    //用户绑定账号状态发生改变
    const val USERINFO_BIND_THIRD_SUCCESS = 116

    //编辑报料发布成功
    const val POLICY_SUBMIT_UPDATE_SUCCESS = 117

    //稿件发布成功
    const val POLICY_SUBMIT_UPDATE_SUCCESS2 = 118
}
