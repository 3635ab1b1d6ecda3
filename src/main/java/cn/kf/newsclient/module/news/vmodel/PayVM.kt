/*
 * Starts a WeChat or Alipay payment for an order, as a plain order, an order with a list string,
 * or an activation-code purchase. pay routes on payType and payWay to one request method, which
 * asks ApiManager.service for signed payment data. A usable reply goes to payWXTask for the WeChat
 * SDK or to payTask for Alipay. The Alipay result comes back from a worker thread through mHandler
 * into handleMessage, which posts a success or fail event carrying orderH5; the Alipay paths set
 * orderH5 before their request and handleMessage clears it.
 */
package cn.kf.newsclient.module.news.vmodel

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.api.ApiManager
import cn.kf.newsclient.entity.WxPayReqFK
import cn.kf.newsclient.event.AliPayFailEvent
import cn.kf.newsclient.event.AliPaySuccessEvent
import cn.kf.newsclient.pay.PayResult
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.api.simpleRequestDataForKF
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvoza.zvmodule.base.BaseApp
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils
import org.greenrobot.eventbus.EventBus

class PayVM :ZViewModel(), Handler.Callback{

    /**
     * Order number reported in the Alipay result event; it starts empty and is reset to empty
     * after each Alipay result is handled.
     */
    var orderH5 = ""

    /**
     * Filled by from() in payZfb; the observer attached there hands the state to onResult, whose
     * block passes the order string on to payTask.
     */
    val mAliPayOrder: MutableLiveData<ViewState<String>> = MutableLiveData()

    /**
     * The what code of Alipay result messages; handleMessage acts only on this value.
     */
    private val SDK_PAY_FLAG = 1

    private var api: IWXAPI? = null

    var mHandler: Handler? = null

    /**
     * Stays true after the first payZfb call, so repeated calls never attach a second
     * forever-observer.
     */
    private var mAliPayObserved = false

    init {
        // The handler runs on the main looper because payTask sends its result from a background
        // thread, so handleMessage always runs on the main thread.
        mHandler = Handler(Looper.getMainLooper(), this)
        api = WXAPIFactory.createWXAPI(BaseApp.contextExt, "YOUR_WECHAT_APP_ID", true)
    }

    /**
     * onSuccess receives the parsed WxPayReqFK and onFailed receives an error message.
     */
    fun getWxPayReq(orderNo: String, onSuccess: (WxPayReqFK) -> Unit, onFailed: (String) -> Unit) {
        simpleRequestDataForKF<WxPayReqFK>({
            api { ApiManager.service.getWxPayReq(orderNo) }
        }, onSuccess = onSuccess, onFailed = onFailed)
    }

    fun payZfb(order: String){
        orderH5 = order
        // The observer is registered before the request starts so that it receives the state
        // from(mAliPayOrder) publishes. It is attached on the first call only and stays attached.
        if (!mAliPayObserved) {
            mAliPayObserved = true
            mAliPayOrder.observeForever { state ->
                onResult(state) { payTask(it) }
            }
        }
        from(mAliPayOrder) { ApiManager.service.payZfb(order) }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so each call starts its own thread. The result map
     * travels to handleMessage as msg.obj, tagged with SDK_PAY_FLAG.
     */
    fun payTask(orderDetail: String){
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderDetail, true)
            LogUtils.i("msp $result")

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler?.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * Copies each server-signed field into the SDK request one to one; the Boolean returned by
     * sendReq is not checked.
     */
    fun payWXTask(data : WxPayReqFK){
        val req = PayReq()
        req.appId = data.appid
        req.partnerId = data.partnerId
        req.prepayId = data.prepayId
        req.packageValue = data.packageVal
        req.nonceStr = data.nonceStr
        req.timeStamp = data.timestamp
        req.sign = data.sign
        api?.sendReq(req)
    }

    @SuppressLint("NewApi", "HandlerLeak")
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message): Boolean {

        try {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as Map<String?, String?>)
                    LogUtils.i("handleMessage  $payResult")

                    if (TextUtils.equals("9000", payResult.getResultStatus())) {
                        EventBus.getDefault().post(AliPaySuccessEvent(orderH5))
                        orderH5 = ""
                    } else {
                        EventBus.getDefault().post(AliPayFailEvent(orderH5))
                        orderH5 = ""
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e("$e")
        }

        return false
    }

    /**
     * payType "0" takes the normal routes and "1" the activation-code routes; any other value does
     * nothing. An empty list picks the single-order endpoint. For example, pay("alipay", "A1", "")
     * calls payZfb("A1"), and pay("wechat", "A1", "x", "1") reaches payActivateCodeListWeChat.
     */
    fun pay(payWay : String,order : String,list : String,payType : String = "0")
    {
        if (payType == "0") {
            when (payWay) {
                "wechat" -> {
                    if (TextUtils.isEmpty(list)) {
                        payByWxForKf(order)
                    } else {
                        payByWxForStudent(order, list)
                    }
                }
                "alipay" -> {
                    if (TextUtils.isEmpty(list)) {
                        payZfb(order)
                    } else {
                        payZfbListForStudent(order, list)
                    }
                }
                else -> {
                    "错误支付方式".toast()
                }
            }
        }else if (payType == "1"){
            payActivateCode(payWay,order,list)
        }
    }

    //微信支付
    fun payByWxForKf(orderNo: String) {

        // With no API object or no WeChat app, the user sees a toast and no request is sent.
        if (api == null || (api != null && !api!!.isWXAppInstalled)) {
            "抱歉，您尚未安装微信".toast()
            return
        }
        getWxPayReq(orderNo,
            {  data ->
                if (data.appid.isNullOrEmpty()){
                    "创建订单失败".toast()
                }else {
                    payWXTask(data)
                }
            }, { it.toast() })
    }

    fun payByWxForStudent(orderNo: String, list: String) {

        // Same installation guard as payByWxForKf, before the list-based request.
        if (api == null || (api != null && !api!!.isWXAppInstalled)) {
            "抱歉，您尚未安装微信".toast()
            return
        }
        getWxPayReqList(orderNo,list,
            {  data ->
                if (data.appid.isNullOrEmpty()){
                    "创建订单失败".toast()
                }else {
                    payWXTask(data)
                }
            }, { it.toast() })
    }

    fun payActivateCode(payWay : String,order : String,list : String)
    {
        when(payWay){
            "wechat" -> {
                payActivateCodeListWeChat(order,list)
            }
            "alipay" -> {
                payActivateCodeListAli(order,list)
            }
            else -> {
                "错误支付方式".toast()
            }
        }
    }

    fun payActivateCodeListWeChat(order: String, list: String) {

        // Same installation guard as the other WeChat paths, before the activation-code request.
        if (api == null || (api != null && !api!!.isWXAppInstalled)) {
            "抱歉，您尚未安装微信".toast()
            return
        }
        getActivateCodeWxPayReq(order,list, {  data ->
            if (data.appid.isNullOrEmpty()){
                "创建订单失败".toast()
            }else {
                payWXTask(data)
            }
        }, { it.toast() })
    }

    fun payActivateCodeListAli(order: String, list: String) {

        // Set before the request so that handleMessage can report this order once payTask
        // finishes.
        orderH5 = order
        payActivateCodeAli(order,list, {  data ->
            if (data.isEmpty()){
                "创建订单失败".toast()
            }else {
                payTask(data)
            }
        }, { it.toast() })
    }

    /**
     * Same as getWxPayReq, with the list passed along to the list endpoint.
     */
    fun getWxPayReqList(orderNo: String, list: String, onSuccess: (WxPayReqFK) -> Unit, onFailed: (String) -> Unit) {
        simpleRequestDataForKF<WxPayReqFK>({
            api { ApiManager.service.getWxPayReqList(orderNo, list) }
        }, onSuccess = onSuccess, onFailed = onFailed)
    }

    fun payActivateCodeAli(order: String, list: String, onSuccess: (String) -> Unit, onFailed: (String) -> Unit) {
        simpleRequestDataForKF<String>({
            api { ApiManager.service.payActivateCodeAli(order, list) }
        }, onSuccess = onSuccess, onFailed = onFailed)
    }

    fun getActivateCodeWxPayReq(order: String, list: String, onSuccess: (WxPayReqFK) -> Unit, onFailed: (String) -> Unit) {
        simpleRequestDataForKF<WxPayReqFK>({
            api { ApiManager.service.getActivateCodeWxPayReq(order, list) }
        }, onSuccess = onSuccess, onFailed = onFailed)
    }

    /**
     * Uses callbacks instead of the mAliPayOrder observer, so this path works whether or not
     * payZfb has run before.
     */
    fun payZfbListForStudent(order: String, list: String) {
        orderH5 = order
        simpleRequestDataForKF<String>({
            api { ApiManager.service.payZfbListForStudent(order, list) }
        }, onSuccess = { data ->
            if (data.isEmpty()){
                "创建订单失败".toast()
            }else {
                payTask(data)
            }
        }, onFailed = { it.toast() })
    }

}
