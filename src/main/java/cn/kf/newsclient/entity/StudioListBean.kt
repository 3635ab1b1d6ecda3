/*
 * Holds one page of StudioBean entries with its paging numbers; data defaults to empty.
 */
package cn.kf.newsclient.entity

data class StudioListBean(
    val data: List<StudioBean> = mutableListOf(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
)
