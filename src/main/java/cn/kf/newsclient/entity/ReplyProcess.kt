/*
 * Mutable pair of a createTime string and a showNotice string.
 */
package cn.kf.newsclient.entity

data class ReplyProcess(var createTime: String, var showNotice: String)
