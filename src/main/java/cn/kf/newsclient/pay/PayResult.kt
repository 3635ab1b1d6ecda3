package cn.kf.newsclient.pay

/**
 * 支付宝 payV2 返回的结果（resultStatus 为 "9000" 表示支付成功）
 */
class PayResult(private val rawResult: Map<String?, String?>) {

    fun getResultStatus(): String? = rawResult["resultStatus"]

    override fun toString(): String = rawResult.toString()
}
