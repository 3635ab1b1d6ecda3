/*
 * Immutable, serializable branch record whose children list holds further BranchBean instances, so
 * one value can carry a whole nested tree of branches.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * children defaults to an empty mutable list, but Introduce follows it with no default, so a
 * caller omitting children must pass Introduce by name; the list stays mutable despite the val.
 */
data class BranchBean(val addTime: String, val addUser: String, val branchName: String, val branchCode: String, val branchInnerCode: String,
                      val fax: String, val isLeaf: Boolean, val modifyTime: String, val modifyUser: String, val name: String, val orderFlag: Int,
                      val parentInnerCode: String, val phone: String, val treeLevel: Int, val type: String, val replyRatio: String,
                      val sumCount: String, val passCount: String, val memo: String, val children: MutableList<BranchBean> = mutableListOf(), val Introduce:String): Serializable
