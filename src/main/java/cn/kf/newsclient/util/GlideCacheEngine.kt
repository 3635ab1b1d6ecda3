/*
 * Gives the picture selector a local file path for a remote URL through Glide's download-only
 * request.
 */
package cn.kf.newsclient.util

import android.content.Context
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.CacheResourcesEngine

/**
 * 图片选择器预览网络图片时，取 Glide 磁盘缓存里的文件（没有时下载进缓存）；失败返回 ""
 */
class GlideCacheEngine private constructor() : CacheResourcesEngine {

    override fun onCachePath(context: Context, url: String): String = try {
        // get() blocks the calling thread until the file is ready. Any exception yields "".
        Glide.with(context).downloadOnly().load(url).submit().get().absolutePath
    } catch (e: Exception) {
        ""
    }

    companion object {
        private val instance by lazy { GlideCacheEngine() }

        fun createCacheEngine(): GlideCacheEngine = instance
    }
}
