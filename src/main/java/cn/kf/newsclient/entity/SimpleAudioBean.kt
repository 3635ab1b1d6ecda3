/*
 * Serializable audio item; duration and id are kept as strings, not numbers.
 */
package cn.kf.newsclient.entity

import java.io.Serializable

data class SimpleAudioBean(
        val aTitle: String,
        val aintro: String,
        val audiopath: String,
        val duration: String,
        val id: String
) : Serializable
