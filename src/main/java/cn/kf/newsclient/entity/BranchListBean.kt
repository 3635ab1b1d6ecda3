/*
 * Wraps one page of BranchBean results with page index, page size and total.
 */
package cn.kf.newsclient.entity

/**
 * data is first and defaulted, so omitting it requires naming the remaining arguments.
 */
data class BranchListBean(val data: MutableList<BranchBean> = mutableListOf(), val pageIndex: Int, val pageSize: Int, val total: Int)
