/*
 * Holds a list of DigitalAreaBean entries plus integer width and height.
 */
package cn.kf.newsclient.entity

data class DigitalListBean(
    val areaList: List<DigitalAreaBean>,
    val catalog: String,
    val height: Int,
    val id: String,
    val imgSrc: String,
    val width: Int
)
