/*
 * Event object carrying the order number of an Alipay payment that failed.
 */
package cn.kf.newsclient.event

class AliPayFailEvent(// 订单号
    var order: String
)
