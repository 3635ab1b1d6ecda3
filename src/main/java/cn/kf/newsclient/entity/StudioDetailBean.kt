package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * Implements Serializable, so every field must stay serializable; all are String or Int here.
 */
data class StudioDetailBean(
    val address:String,//工作室地址
    val attentionStatus:String,//关注状态
    val catalogID:Int,//父栏目ID
    val index:String,//集合索引，用于分页
    val jsonlink:String,//工作室描述json链接
    val logoFile:String,//图标链接
    val studioID:Int,//工作室ID
    val studioName:String,//工作室名称
    val summary:String,//工作室描述
    val type:String,//工作室类型: 个人/集体 : 2/3
    val ipDistrict:String,//IP属地
    val organizationName:String,//工作室所属组织
) : Serializable
