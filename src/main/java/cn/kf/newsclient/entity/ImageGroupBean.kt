/*
 * Holds one image group's metadata, almost all as plain strings, with its images in list; it
 * implements Serializable so that a whole group can be written with Java serialization.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

/**
 * Equality and hashCode cover every property, list included. Writing an instance fails at runtime
 * unless each SimpleImageBean in list is serializable too. Only allowedShare has a default, so
 * Kotlin callers may omit it.
 */
data class ImageGroupBean(
    val author: String,
    val catalogId: String,
    val catalogJsonLink: String,
    val catalogLogo: String,
    val catalogName: String,
    val catalogUrl: String,
    val content: String,
    val contentId: String,
    val contentType: String,
    val contributeUID: String,
    val declare: String,
    val edit: String,
    val hitcount: String,
    val jsonLink: String,
    val keywords: String,
    val link: String,
    val list: List<SimpleImageBean>,
    val logoFile: String,
    val publishDate: String,
    val source: String,
    val subTitle: String,
    val summary: String,
    val tag: String,
    val time: String,
    val title: String,
    val topflag: String,
    val allowedShare:String="",
    val id: String,
    val artUrl: String
) : Serializable
