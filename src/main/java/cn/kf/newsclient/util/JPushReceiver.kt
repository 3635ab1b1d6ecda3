/*
 * Broadcast receiver that adds the id from a received notification's extra JSON to SPUtils' push
 * list.
 */
package cn.kf.newsclient.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import org.json.JSONObject

/**
 * 极光推送的通知：附加字段里的内容 id 记入推送列表（消息中心的推送页据此显示），同一内容只记一次；关闭推送时不记
 */
class JPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Handles only notification-received broadcasts, and only while push notifications are
        // switched on.
        if (intent.action != JPushInterface.ACTION_NOTIFICATION_RECEIVED || !SPUtils.isShowPushNotification()) return
        // Missing extras or invalid JSON give null. optString gives "" when there is no id. Both
        // are then skipped.
        val id = runCatching { JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)!!).optString("id") }.getOrNull()
        val list = SPUtils.getPushList()
        if (!id.isNullOrEmpty() && id !in list) SPUtils.setPushList(list + id)
    }
}
