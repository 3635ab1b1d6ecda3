/*
 * A singleton callback that ignores its string argument, shows a generic success toast and posts
 * the attention status and count update event.
 */
package cn.kf.newsclient.module.video.activity

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import com.fenvoza.zvmodule.ext.toast
import org.greenrobot.eventbus.EventBus

internal object OperationSuccessObserver : Function1<String, Unit> {
    override fun invoke(it: String) {
        toast("操作成功!")
        EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
    }
}
