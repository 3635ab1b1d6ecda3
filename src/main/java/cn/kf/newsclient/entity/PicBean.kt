package cn.kf.newsclient.entity

/**
 * 预览列表中的一张图片
 */
data class PicBean(var url: String = "")
