/*
 * Immutable data class holding a title and its content text.
 */
package cn.kf.newsclient.entity

data class PrivteBean(val content: String, val title: String)
