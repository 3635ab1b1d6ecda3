/*
 * Holds one comment with its author, moderation, vote and reply data. Every field starts empty or
 * zero, so a bean built without data still has non-null values.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

class CommentBean : Serializable {

    var addTime: String = ""  //评论时间
    var addUser: String = ""
    var addUserIP: String = ""  //评论ip
    var addUserIPDistrict: String = "" //用户地址
    var adminReply: String = ""
    var antiCount: Int = 0 //反对数
    var avatar:String = ""
    var catalogID: String = ""
    var catalogInnerCode: String = ""
    var catalogType: String = ""
    var commentReferID: Int = 0
    var contentType: String = ""
    var contentLink: String = ""
    var contentJsonLink: String = ""
    var contributeUID: String = ""
    /**
     * replyUser, replyLogoFile and replyContent describe a single reply inline, separate from the
     * nested referdata list.
     */
    var replyUser: String = "" //回复用户名
    var replyLogoFile:String=""//回复头像
    var replyContent: String = ""//回复内容
    var content: String = ""
    var id: String = ""
    var modifyTime: String = ""
    var modifyUser: String = ""
    var prop1: String = ""
    var prop2: String = ""
    var prop3: String = ""
    var prop4: String = ""
    var realName: String = ""
    var relaID: Int = 0
    var replyCount: Int = 0//回复次数
    var score: Int = 0
    var siteID: Int = 0 //siteID
    var supportAntiIP: String = "" //用户ip
    var supporterCount: Int = 0  //支持数
    var tag: String = ""
    var title: String = ""  //标题
    var type: String = ""
    var userID: Int = 0  //评论用户id
    var userName: String = ""//评论用户
    var verifyFlag: String = ""
    var verifyTime: String = ""
    var verifyUser: String = ""
    var nickName: String = ""
    /**
     * Holds nested CommentBean instances, so comments can form a tree. It starts as an empty
     * mutable list, and because it is the same Serializable type, it is serialized recursively
     * with its parent.
     */
    var referdata: MutableList<CommentBean> = mutableListOf()
}
