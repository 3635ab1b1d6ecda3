/*
 * Holds an order's payment status, payment way, trade code and WxPayReq. The setters are private,
 * so other classes can read these values but never assign them. Serializable lets the object be
 * written with Java serialization.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

class OrderModel : Serializable {
    var paymentStatus: String? = null
        private set
    var paymentWay: String? = null
        private set
    var tradeCode: String? = null
        private set
    var wxAppPayReq: WxPayReq? = null
        private set
}
