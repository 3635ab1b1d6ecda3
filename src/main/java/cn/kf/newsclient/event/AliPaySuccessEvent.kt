/*
 * Event object carrying the order number of a successful Alipay payment.
 */
package cn.kf.newsclient.event

class AliPaySuccessEvent(// 订单号
    var order: String
)
