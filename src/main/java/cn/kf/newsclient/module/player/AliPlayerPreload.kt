/*
 * Holds one list of video addresses and one queue of addresses to preload, both shared by every
 * caller through the single instance. Addresses are looked up by list position, so urls must keep
 * the same order as the list: setUrls(data) rebuilds it from scratch, and addUrls appends the rows
 * of a newly loaded page.
 */
package cn.kf.newsclient.module.player

import cn.kf.newsclient.entity.NewsBean

/**
 * 列表视频预加载：保存列表各条的播放地址，当前条缓冲足够后（moveToSerial）
 * 把其后 PRELOAD_COUNT 条排进预加载队列，开始播放某条时（cancel）把它移出队列。
 */
class AliPlayerPreload private constructor() {

    private val urls = ArrayList<String>()
    private var mCurrentPosition = 0

    /** 待预加载的地址，按顺序 */
    val loading = LinkedHashSet<String>()

    fun setUrls(data: List<NewsBean>) {
        urls.clear()
        loading.clear()
        addUrls(data)
    }

    fun addUrls(data: List<NewsBean>) {
        data.forEach { urls.add(it.videoPath) }
    }

    fun setUrls(position: Int, data: NewsBean) {
        // A position outside the current list is ignored; nothing is appended.
        if (position in urls.indices) urls[position] = data.videoPath
    }

    fun setMCurrentPosition(position: Int) {
        mCurrentPosition = position
    }

    fun moveToSerial(position: Int) {
        loading.clear()
        // Example: with PRELOAD_COUNT 2 and position 5, rows 6 and 7 are checked. Indices past the
        // end and empty addresses are skipped, and an address that repeats is stored once.
        for (i in position + 1..position + PRELOAD_COUNT) {
            urls.getOrNull(i)?.takeIf { it.isNotEmpty() }?.let { loading.add(it) }
        }
    }

    fun cancel(position: Int) {
        urls.getOrNull(position)?.let { loading.remove(it) }
    }

    companion object {
        private const val PRELOAD_COUNT = 2
        private val instance = AliPlayerPreload()

        fun getInstance(): AliPlayerPreload = instance
    }
}
