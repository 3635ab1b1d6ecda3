/*
 * Holds one invitation record: the inviting and accepting mobiles and the time it was added.
 */
package cn.kf.newsclient.entity

data class InviteBean(val acceptMobile: String, val addTime: String, val inviteMobile: String)
