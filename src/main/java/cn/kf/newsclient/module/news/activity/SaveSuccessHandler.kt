/*
 * Reacts to a successful save by toasting a fixed success message. It also posts
 * ATTENTION_STATUS_COUNT_UPDATE on the default EventBus so subscribers can refresh their counts;
 * the string result is ignored.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode

import com.fenvoza.zvmodule.ext.toast

import org.greenrobot.eventbus.EventBus

/**
 * 操作成功回调
 * */
internal object SaveSuccessHandler : (String) -> Unit {
    override fun invoke(it: String) {
        toast("操作成功!")
        EventBus.getDefault().post(BaseEvent(EventCode.ATTENTION_STATUS_COUNT_UPDATE))
    }

}
