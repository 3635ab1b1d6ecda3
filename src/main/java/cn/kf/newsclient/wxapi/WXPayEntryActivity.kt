/*
 * Receives WeChat payment results and turns them into app events. onCreate builds and registers
 * the WeChat API and hands it the launching intent with this activity as handler; onNewIntent
 * repeats that for a reused instance. onResp then toasts the result, posts an EventBus event and
 * closes.
 */
package cn.kf.newsclient.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kf.newsclient.event.PayFailEvent
import cn.kf.newsclient.event.PaySuccessEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.LogUtils
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Null until onCreate runs; the safe calls skip handling while it is null.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.e("tester WXPayEntryActivity")
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.registerApp("YOUR_WECHAT_APP_ID")
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    public override fun onReq(req: BaseReq) {}

    public override fun onResp(resp: BaseResp) {
        LogUtils.e("onPayFinish, errCode = " + resp.errCode)
        LogUtils.e("tester, errCode = " + resp.errCode)
        // Responses of any other type leave the activity open, since finish sits inside this
        // check.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only 0, -1 and -2 post an event; any other code posts nothing but still reaches
            // finish.
            when (resp.errCode) {
                0 -> { //支付成功
                    toast("支付成功")
                    LogUtils.e("onResp: resp.errCode = 0   支付成功")
                    EventBus.getDefault().post(PaySuccessEvent())
                }
                -1 -> {  //支付错误
                    toast("支付错误 " + resp.errStr)
                    LogUtils.e("onResp: 支付错误 resp.errCode = " + resp.errCode + ", " + resp.errStr)
                    EventBus.getDefault().post(PayFailEvent())
                }
                -2 -> {  //用户取消
                    toast("用户取消")
                    LogUtils.e("onResp: 用户取消 resp.errCode =, " + resp.errCode + ", " + resp.errStr)
                    EventBus.getDefault().post(PayFailEvent())
                }
            }
            finish()
        }
    }
}
