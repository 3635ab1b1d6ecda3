/*
 * Shows a payment chooser for one order and closes itself once the payment ends. start packs the
 * order number, list and pay type into the Intent, and the lazy fields read them back. A tap on
 * the WeChat or Alipay icon passes those values to the view model's pay, along with the channel
 * name. The screen registers with the default EventBus in initView and unregisters in onDestroy,
 * and any success or failure event for either channel finishes it.
 */
package cn.kf.newsclient.module.news.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import cn.kf.newsclient.R
import cn.kf.newsclient.event.AliPayFailEvent
import cn.kf.newsclient.event.AliPaySuccessEvent
import cn.kf.newsclient.event.PayFailEvent
import cn.kf.newsclient.event.PaySuccessEvent
import cn.kf.newsclient.module.news.vmodel.PayVM
import cn.kf.newsclient.page.BaseVMActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayActivity : BaseVMActivity<PayVM>() {

    companion object {
        const val ORDER_NO = "order_no"
        const val LIST_ID = "list"
        const val PAY_TYPE = "pay_type"

        /**
         * payType falls back to PAY_TYPE_DEFAULT, so callers that only sell an order can leave it
         * out.
         */
        fun start(
            context: Context,
            orderNo: String,
            list: String,
            payType: String = PAY_TYPE_DEFAULT
        ) {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra(ORDER_NO, orderNo)
            intent.putExtra(LIST_ID, list)
            intent.putExtra(PAY_TYPE, payType)
            context.startActivity(intent)
        }
    }

    /**
     * The value is read from the Intent on first use, which happens in a click handler; a missing
     * extra becomes an empty string rather than null.
     */
    private val orderNo: String by lazy {
        intent.getStringExtra(ORDER_NO) ?: ""
    }

    private val list: String by lazy {
        intent.getStringExtra(LIST_ID) ?: ""
    }

    /**
     * A missing extra gives the same default as start, so an absent value and an omitted argument
     * behave alike.
     */
    private val payType: String by lazy {
        intent.getStringExtra(PAY_TYPE) ?: PAY_TYPE_DEFAULT
    }

    override fun getLayoutId(): Int = R.layout.activity_pay

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_50000000)
            .init()
        // EventBus throws if the same subscriber registers twice, so the check guards a repeated
        // initView call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Success and failure on both channels do the same thing, closing the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun aliPaySuccess(event: AliPaySuccessEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun wxPaySuccess(event: PaySuccessEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun aliPaySuccess(event: AliPayFailEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    fun wxPayFail(event: PayFailEvent) {
        finish()
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.tv_cancel).click {
            finish()
        }
        // The two payment buttons differ only in the channel string passed first.
        findViewById<ImageView>(R.id.iv_wechat).click {
            mViewModel.pay("wechat", orderNo, list, payType)
        }
        findViewById<ImageView>(R.id.iv_alipay).click {
            mViewModel.pay("alipay", orderNo, list, payType)
        }
    }

    override fun createObserver() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from holding the destroyed activity and calling finish on it
        // later.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
