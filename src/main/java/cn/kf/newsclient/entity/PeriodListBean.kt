package cn.kf.newsclient.entity

/**
 * 期数列表的实体类
 */
data class PeriodListBean(
    val `data`: List<PeriodBean> = ArrayList(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int
)
