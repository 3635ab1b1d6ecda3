/*
 * Immutable pairing of an order number with its pay-way string.
 */
package cn.kf.newsclient.entity

data class ActivityOrderModel(
        val orderNo: String,
        val payWay: String
)
