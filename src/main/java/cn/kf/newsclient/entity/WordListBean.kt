/*
 * Holds one page of word entries with its page index, page size and total count.
 */
package cn.kf.newsclient.entity

data class WordListBean(
    val data: List<WordBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
