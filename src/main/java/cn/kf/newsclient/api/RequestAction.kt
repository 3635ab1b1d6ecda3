/*
 * Collects the parts of one request through its builder functions: the suspend network call, an
 * optional cache loader and saver, and a mapping from response to result.
 */
package cn.kf.newsclient.api

import androidx.lifecycle.LiveData

open class RequestAction<ResponseType, ResultType> {
    // 必须实现的，网络请求部分
    var api: (suspend () -> ResponseType)? = null

    // 可选实现，加载缓存
    var mLoadCache: (() -> LiveData<ResultType>)? = null
        private set

    // 可选实现，保存缓存
    var mSaveCache: ((ResultType) -> Unit)? = null
        private set

    // 默认原样返回响应数据
    var transformer: ((data: ResponseType) -> ResultType) = {
        it as ResultType
    }
        private set

    fun api(block: suspend () -> ResponseType) {
        api = block
    }

    fun loadCache(block: (() -> LiveData<ResultType>)?) {
        mLoadCache = block
    }

    fun saveCache(block: ((ResultType) -> Unit)?) {
        mSaveCache = block
    }

    /**
     * Replaces the default mapping, which casts the response unchecked and so suits only cases
     * where ResponseType and ResultType are the same type.
     */
    fun transformer(block: ((data: ResponseType) -> ResultType)) {
        this.transformer = block
    }

}
