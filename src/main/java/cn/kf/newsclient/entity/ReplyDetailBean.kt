package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * 留言回复
 */
data class ReplyDetailBean(
    val ID: Int,
    val addTime: String,
    val addUser: String,
    val branchInnerCode: String,
    val branchName: String,
    val sourceName: String,
    val content: String,
    val isHotReply: String,
    val isPublish: String,
    val isPublishName: String,
    val isRecommend: String,
    val isRecommendName: String,
    val isWillingPublish: String,
    val isWillingPublishName: String,
    val letterCode: String,
    val letterStatus: String,
    val memo: String,
    val modifyTime: String,
    val modifyUser: String,
    val orderFlag: Long,
    val previewPrefix: String,
    val replyBranchInnerCode: String,
    val replyBranchName: String,
    val replyContent: String,
    val replyFlag: String,
    val replyFlagName: String,
    val replyTime: String,
    val siteID: Int,
    val status: String,
    val title: String,
    val prop4: String,
    val prop1: String,
    val prop2: String,
    val type: String,
    val userGender: String,
    val userID: String,
    val userMobile: String,
    val userName: String,
    val userNickName: String,
    val userRealName: String,
    val score: String,
    val attachment: MutableList<SimpleQAImageBean>,
    val replyAttachment: MutableList<SimpleQAImageBean>

    ) : Serializable
