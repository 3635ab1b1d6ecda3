/*
 * Serializable banner item; every field is a required non-null string with no defaults.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

data class BannerBean(
        val info: String,
        val link: String,
        val contentType: String,
        val logoFile: String,
        val title: String,
        val url: String,
        val id: String
) : Serializable
