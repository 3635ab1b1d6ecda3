/*
 * Pairs a catalog name with the LifeBean entries listed under it.
 */
package cn.kf.newsclient.entity

data class LifeListBean (
        var catalogName: String,
        var data: List<LifeBean>
)
