/*
 * Reports content interactions (reading, sharing, liking, commenting, collecting and video
 * playback) as one analytics event type through MobclickAgent. The public track wrappers drop
 * calls with an empty contentId and otherwise delegate to trackContentOperation with a fixed scene
 * string. trackContentOperation builds the event fields on the caller's thread. A background
 * coroutine then asks the server for the client IP and adds it when present. It sends the fields
 * as one JSON string, and a failed IP request still sends the event.
 */
package cn.kf.newsclient.util

import android.content.Context
import android.text.TextUtils
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.util.ext.toJson
import com.umeng.analytics.MobclickAgent
import com.fenvoza.zvmodule.util.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object UmengAnalyticsHelper {
    // 事件ID
    private const val EVENT_CONTENT_OPERATION = "event_Report_pro"

    /**
     * SupervisorJob keeps one failed reporting coroutine from cancelling the scope and every later
     * report. Dispatchers.IO keeps the network call off the main thread. The scope is private and
     * never cancelled, so reports run independently of any screen's lifecycle.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 操作场景 - 阅读
    const val SCENE_READ = "read"
    // 操作场景 - 分享
    const val SCENE_SHARE = "share"
    // 操作场景 - 点赞
    const val SCENE_LIKE = "like"
    //操作场景 - 评论
    const val SCENE_COMMENT = "comment"
    //操作场景 - 收藏
    const val SCENE_COLLECT = "collect"

    /**
     * 内容操作埋点
     * @param context 上下文
     * @param contentId 文章id
     * @param contentAuthor 源名称 (暂不使用)
     * @param contentPublishTime 文章的发布时间
     * @param operateScene 操作场景 (read-阅读, share-分享, like-点赞, comment-评论, collect-收藏)
     * @param operateTime 操作时间 (默认当前时间)
     */
    fun trackContentOperation(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
        operateScene: String,
        operateTime: String = getCurrentTime()
    ) {
        // The map is built before the coroutine starts, so operateTime, whose default is evaluated
        // at call time, records the moment of the call rather than of sending. It is mutable only
        // so that sourceIp can be added later. TextUtils.isEmpty also treats null as empty, so a
        // missing user id is sent as an empty string.
        val params = mutableMapOf(
            "contentId" to contentId,
            "contentPublishTime" to contentPublishTime,
            "operateScene" to operateScene,
            "operateTime" to operateTime,
            "platform" to "app_android",
            "operateUser" to if (TextUtils.isEmpty(SPUtils.userId)) "" else SPUtils.userId
        )
        scope.launch {
            try {
                // 由服务器返回客户端IP
                val apiResult = NetClient.api.reportContentOperation()
                // A null result body and a null ip both fall back to an empty string. An empty ip
                // leaves the sourceIp key out instead of sending it blank.
                var ip = apiResult.data?.ip ?: ""
                if (ip.isNotEmpty()) {
                    params["sourceIp"] = ip
                }
                // The whole field map is sent as a single JSON string under the one key
                // eventParam, so the analytics event carries one attribute rather than one per
                // field.
                val map = mapOf("eventParam" to params.toJson())
                LogUtils.e("map2 ${map.toJson()}")
                // 发送埋点事件
                MobclickAgent.onEventObject(context, EVENT_CONTENT_OPERATION, map)
            } catch (e: Exception) {
                // Any exception from the try block, such as a failed IP request, ends up here. The
                // event is still sent with whatever params holds, which is normally everything
                // except sourceIp, so the report is not lost when the server cannot be reached.
                e.printStackTrace()
                val map = mapOf("eventParam" to params.toJson())
                LogUtils.e("map2 ${map.toJson()}")
                // 发送埋点事件
                MobclickAgent.onEventObject(context, EVENT_CONTENT_OPERATION, map)
            }
        }
    }

    /**
     * 获取当前时间
     */
    private fun getCurrentTime(): String {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers. Output is zero-padded 24-hour time in the
        // device's default locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
        return dateFormat.format(Date())
    }


    /**
     * 内容阅读埋点
     */
    fun trackRead(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
    ) {
        // An empty or null contentId returns before any field is built, so neither the IP request
        // nor the event happens.
        if (TextUtils.isEmpty(contentId)
        ) return
        // Only operateTime is left to its default, which is the current time at this call.
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = contentAuthor,
            contentPublishTime = contentPublishTime,
            operateScene = SCENE_READ
        )
    }

    /**
     * 内容分享埋点
     */
    fun trackShare(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
    ) {
        if (TextUtils.isEmpty(contentId)
        ) return
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = contentAuthor,
            contentPublishTime = contentPublishTime,
            operateScene = SCENE_SHARE
        )
    }

    /**
     * 内容点赞埋点
     */
    fun trackLike(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
    ) {
        if (TextUtils.isEmpty(contentId)
        ) return
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = contentAuthor,
            contentPublishTime = contentPublishTime,
            operateScene = SCENE_LIKE
        )
    }

    /**
     * 内容评论埋点
     */
    fun trackComment(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
    ) {
        if (TextUtils.isEmpty(contentId)
        ) return
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = contentAuthor,
            contentPublishTime = contentPublishTime,
            operateScene = SCENE_COMMENT
        )
    }

    /**
     * 内容收藏埋点
     */
    fun trackCollect(
        context: Context,
        contentId: String,
        contentAuthor: String, // 源名称
        contentPublishTime: String,
    ) {
        if (TextUtils.isEmpty(contentId)
        ) return
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = contentAuthor,
            contentPublishTime = contentPublishTime,
            operateScene = SCENE_COLLECT
        )
    }

    /**
     * 视频播放埋点（按阅读上报）
     */
    fun trackVideoPlay(
        context: Context,
        title: String,
        contentId: String,
        channelName: String, // 源名称
        channelId: String,
    ) {
        if (TextUtils.isEmpty(contentId)
        ) return
        // Video playback is reported under the read scene. channelName fills the contentAuthor
        // slot, the publish time is sent empty, and title and channelId are not passed on, so a
        // video play differs from an article read only in its field values.
        trackContentOperation(
            context = context,
            contentId = contentId,
            contentAuthor = channelName,
            contentPublishTime = "",
            operateScene = SCENE_READ
        )
    }

}
