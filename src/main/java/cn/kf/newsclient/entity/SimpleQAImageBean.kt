package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * 答疑上传图片
 */
data class SimpleQAImageBean(
        val pulishPath: String,
        val fileName: String,
        val path: String,
        var isLocalFile: Boolean = false) : Serializable
