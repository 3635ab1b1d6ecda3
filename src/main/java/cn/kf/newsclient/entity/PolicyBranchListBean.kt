/*
 * Wraps a mutable list of branch records, empty by default, beside a separate total count.
 */
package cn.kf.newsclient.entity

data class PolicyBranchListBean(
    val `data`: MutableList<PolicyBranchBean> = ArrayList(),
    val total: Int
)
