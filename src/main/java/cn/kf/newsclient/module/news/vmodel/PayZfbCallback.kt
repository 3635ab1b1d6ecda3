/*
 * Logs the received string, passes it to payTask on the view model, then calls removeObserver on
 * its mAliPayOrder.
 */
package cn.kf.newsclient.module.news.vmodel

import com.fenvoza.zvmodule.util.LogUtils

class PayZfbCallback(private val vm: PayVM) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.i(it)
        vm.payTask(it)
        vm.mAliPayOrder.removeObserver { vm.mAliPayOrder }
    }
}
