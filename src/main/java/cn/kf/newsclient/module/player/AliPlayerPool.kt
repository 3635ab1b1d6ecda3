/*
 * Keeps one pool per tag in a static map, and each pool holds one player per key. A tag must be
 * passed to init before getInstance. After release, the tag is gone until init is called again.
 */
package cn.kf.newsclient.module.player

import android.content.Context

/**
 * 播放器池：每个列表（tag）一个池，池里按 key（列表的 viewType）各放一个播放器，
 * 相同 key 的条目复用同一个播放器；列表销毁时 release(tag) 释放全部播放器。
 */
class AliPlayerPool private constructor(private val context: Context) {

    private val players = HashMap<Int, AliyunRenderView>()

    /**
     * A player is created on the first request for its key and reused for every later one.
     */
    fun getPlayer(key: Int): AliyunRenderView =
        players.getOrPut(key) { AliyunRenderView(context, key) }

    companion object {
        private val pools = HashMap<String, AliPlayerPool>()

        fun init(tag: String, context: Context) {
            // A repeat init for an existing tag keeps the first pool and its context.
            if (!pools.containsKey(tag)) pools[tag] = AliPlayerPool(context)
        }

        /**
         * Throws if init was never called for this tag, or if the tag was released.
         */
        fun getInstance(tag: String): AliPlayerPool =
            pools[tag] ?: throw IllegalStateException("AliPlayerPool.init($tag) was not called")

        fun release(tag: String) {
            // The pool is removed before its players are released, so a getInstance for this tag
            // now throws. An unknown tag does nothing.
            pools.remove(tag)?.players?.values?.forEach { it.release() }
        }
    }
}
