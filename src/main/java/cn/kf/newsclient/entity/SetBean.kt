/*
 * Immutable pair of a desc label and its string value.
 */
package cn.kf.newsclient.entity

data class SetBean(val desc: String, val value: String)
