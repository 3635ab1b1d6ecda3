/*
 * Handles WeChat SDK callbacks through the Umeng callback activity: mini-program launch responses
 * are only logged with their extra message, and every other response goes to the inherited handler
 * before the activity closes.
 */
package cn.kf.newsclient.wxapi

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.umeng.socialize.utils.SLog
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.fenvoza.zvmodule.util.LogUtils

class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            val extMsg = (resp as WXLaunchMiniProgram.Resp).extMsg
            LogUtils.e("extraData====" + extMsg)
        } else {
            LogUtils.e("WXCallbackActivity 分发回调")
            // mWxHandler comes from the parent class; an exception from its handler is logged so
            // that finish still runs.
            if (mWxHandler != null) {
                try {
                    mWxHandler.wxEventHandler.onResp(resp)
                } catch (e: Exception) {
                    SLog.error(e)
                }
            }
            finish()
        }
    }

}
