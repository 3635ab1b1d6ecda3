/*
 * Carries a file name together with its path as one immutable, Serializable value.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

data class SimpleImageRequestBean(
        val fileName: String,
        val path: String
) : Serializable
