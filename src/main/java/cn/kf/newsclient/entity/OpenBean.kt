/*
 * Holds one record as an immutable, Serializable data class whose properties all come from the
 * constructor, so equals, hashCode and copy cover every field.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * Fields typed Any accept a value of any type; Java serialization of an instance succeeds only if
 * the objects stored in them are themselves serializable.
 */
data class OpenBean(
        val accessName: String,
        val addTime: String,
        val address: String,
        val branchInnerCode: String,
        val branchName: Any,
        val cardNumber: String,
        val cardTypeName: String,
        val content: String,
        val contractPerson: String,
        val email: Any,
        val faxNumber: Any,
        val id: Int,
        val identity: String,
        val identityName: String,
        val legalPerson: String,
        val organizationCode: String,
        val organizationName: String,
        val phone: String,
        val postalCode: Any,
        val provideName: String,
        val replyContent: Any,
        val replyTime: Any,
        val replyUser: Any,
        val searchCode: String,
        val siteID: Int,
        val status: String,
        val statusName: String,
        val title: String,
        val userName: Any,
        val uses: String,
        val workUnit: Any
) : Serializable
