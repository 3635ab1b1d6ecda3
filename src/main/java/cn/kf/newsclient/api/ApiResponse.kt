/*
 * Wraps a raw call outcome as one of three subtypes, so callers can branch exhaustively with when.
 */
package cn.kf.newsclient.api

/**
 * 请求的原始结果：有返回体、空返回体或异常
 */
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: AppException): ApiErrorResponse<T> = ApiErrorResponse(error)

        /**
         * A null body becomes ApiEmptyResponse, so a response built here as success never holds
         * null.
         */
        fun <T> create(body: T?): ApiResponse<T> =
            if (body == null) ApiEmptyResponse() else ApiSuccessResponse(body)
    }
}

class ApiEmptyResponse<T> : ApiResponse<T>()

data class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

data class ApiErrorResponse<T>(val exception: AppException) : ApiResponse<T>()
