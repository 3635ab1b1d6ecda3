/*
 * One page of OpenBean items with its index, size and overall total; data defaults to empty.
 */
package cn.kf.newsclient.entity

data class OpenListBean(
    val data: List<OpenBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
