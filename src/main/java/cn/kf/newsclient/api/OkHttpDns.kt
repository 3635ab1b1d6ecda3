/*
 * Caches the system resolver's answers per hostname in a thread-safe map, with each entry
 * timestamped when it was stored.
 */
package cn.kf.newsclient.api

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Dns

/**
 * 本地 dns 缓存：用系统解析，结果按主机名保存一段时间
 */
class OkHttpDns : Dns {

    private val cache = ConcurrentHashMap<String, Pair<Long, List<InetAddress>>>()

    override fun lookup(hostname: String): List<InetAddress> {
        val now = System.currentTimeMillis()
        // An entry younger than ten minutes is returned without a new lookup.
        cache[hostname]?.let { (time, addresses) -> if (now - time < TTL) return addresses }
        // If the system lookup throws, for example with UnknownHostException, the error propagates
        // and nothing is cached.
        return Dns.SYSTEM.lookup(hostname).also {
            // At 32 entries the whole cache is cleared rather than one entry evicted, so the size
            // stays at or below 32.
            if (cache.size >= MAX_SIZE) cache.clear()
            cache[hostname] = now to it
        }
    }

    companion object {
        private const val TTL = 10 * 60 * 1000L
        private const val MAX_SIZE = 32
    }
}
