/*
 * Pairs an index with a mutable list of PicBean entries; both fields can be reassigned.
 */
package cn.kf.newsclient.entity

data class PreviewImgBean(var index: Int, var imgUrls: MutableList<PicBean>)
