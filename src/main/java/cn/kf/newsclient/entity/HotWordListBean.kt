/*
 * Holds one page of hot words, with its index, size and total count.
 */
package cn.kf.newsclient.entity

data class HotWordListBean(
    val data: List<HotWordBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
