/*
 * Holds one studio entry; only attentionStatus is a var, so the follow state can change in place.
 */
package cn.kf.newsclient.entity

data class StudioBean (
    val catalogAlias: String,
    val catalogID: Int,
    val contributeUID: Int,
    val logoFile: String,
    val studioID: String,
    val studioName: String,
    var attentionStatus: String,
    val summary: String ,
    val count: String,
)
