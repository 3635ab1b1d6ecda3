/*
 * Holds one page of notifications with its page index, size and total.
 */
package cn.kf.newsclient.entity

data class NotifyListBean(
    val data: List<NotifyBean> = arrayListOf(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
