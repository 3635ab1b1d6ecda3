package cn.kf.newsclient.api

/**
 * 请求状态
 */
enum class RequestStatus {
    START, // 请求开始
    SUCCESS, // 请求成功
    /**
     * Marks the end of a request; ResultData.complete pairs it with data.
     */
    COMPLETE,
    ERROR // 请求失败
}
