/*
 * Holds one message-board entry parsed from JSON with Gson. The SerializedName alternates let one
 * class read both payload shapes, so "ID" or "letterID", "title" or "letterTitle" and the other
 * alternate pairs fill the same property. It implements MultiItemEntity, so a multi-type list
 * adapter can choose each row's layout from itemType, which depends only on the attachment list.
 */
package cn.kf.newsclient.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * 留言板对象
 */
data class WordBean(@SerializedName("ID", alternate = ["letterID"])
                    val ID: String,
                    val addTime: String,
                    val addUser: String,
                    val branchInnerCode: String,
                    val branchName: String,
                    @SerializedName("content", alternate = ["letterContent"])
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
                    val phone: String,
                    val replyAttachment: String,
                    val replyBranchInnerCode: String,
                    val replyBranchName: String,
                    val replyContent: String,
                    @SerializedName("replyFlag", alternate = ["letterReplyFlag"])
                    val replyFlag: String,//回复状态
                    val replyFlagName: String,
                    val replyTime: String,
                    val siteID: Int,
                    @SerializedName("title", alternate = ["letterTitle"])
                    val title: String,
                    val type: String,
                    val userID: Int,
                    @SerializedName("userName", alternate = ["letterUserName"])
                    val userName: String,
                    var status: String,
                    var statusName: String,
                    var attachment: List<AttachmentBean>
) : MultiItemEntity {
    // Computed on every read, not stored. Because attachment is a var, replacing the list changes
    // the type. For example, one attachment gives TYPE_IMAGE (1), and an empty list gives
    // TYPE_ARTICLE (0).
    override val itemType: Int
        get() = if (attachment.isNotEmpty()) TYPE_IMAGE else TYPE_ARTICLE

    // Layout keys that itemType returns. They must stay distinct so the adapter can tell the two
    // row kinds apart.
    companion object {
        const val TYPE_ARTICLE = 0
        const val TYPE_IMAGE = 1
    }
}
