/*
 * Holds one branch record as read-only values: codes, contact fields, add details, and its place
 * in a tree through parent code, level and leaf flag.
 */
package cn.kf.newsclient.entity

data class PolicyBranchBean(
    val addTime: String,
    val addTime_timeStamp: Long,
    val addUser: String,
    val branchCode: String,
    val branchInnerCode: String,
    val fax: String,
    val isLeaf: String,
    val manager: String,
    val name: String,
    val orderFlag: Int,
    val parentInnerCode: String,
    val phone: String,
    val treeLevel: Int,
    val type: String
)
