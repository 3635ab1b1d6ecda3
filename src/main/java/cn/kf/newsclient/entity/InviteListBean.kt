/*
 * Pairs a list of InviteBean records with a count that is stored separately, so nothing ties it to
 * data.size.
 */
package cn.kf.newsclient.entity

data class InviteListBean(val data: List<InviteBean>, val count: Int)
