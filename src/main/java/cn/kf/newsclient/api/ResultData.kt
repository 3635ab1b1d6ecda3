/*
 * Wraps one request state together with its data, error and cache flag; the companion factories
 * keep each state's fields consistent.
 */
package cn.kf.newsclient.api

data class ResultData<T>(
    val requestStatus: RequestStatus,
    val data: T?,
    val isCache: Boolean = false,
    val error: AppException? = null,
    val tag: Any? = null
) {
    companion object {

        fun <T> start(): ResultData<T> {
            return ResultData(RequestStatus.START, null)
        }

        fun <T> success(data: T?, isCache: Boolean = false): ResultData<T> {
            return ResultData(RequestStatus.SUCCESS, data, isCache = isCache)
        }

        fun <T> complete(data: T?): ResultData<T> {
            return ResultData(RequestStatus.COMPLETE, data)
        }

        /**
         * Error results never carry data, and only success can mark its data as coming from cache.
         * Every factory leaves tag null.
         */
        fun <T> error(error: AppException?): ResultData<T> {
            return ResultData(RequestStatus.ERROR, null, error = error)
        }
    }
}
