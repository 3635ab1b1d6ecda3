/*
 * Immutable holder of email, mobile and hasPassword, all stored as strings.
 */
package cn.kf.newsclient.entity

data class SafetyBean(val email: String, val hasPassword: String, val mobile: String)
