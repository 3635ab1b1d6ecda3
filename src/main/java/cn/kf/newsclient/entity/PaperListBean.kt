/*
 * One page of PaperBean items with its index, size and total; data defaults to empty.
 */
package cn.kf.newsclient.entity

data class PaperListBean(
    val data: List<PaperBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
