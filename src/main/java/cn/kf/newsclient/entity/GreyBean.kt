/*
 * Wraps a single String field isGrey, which holds text rather than a Boolean.
 */
package cn.kf.newsclient.entity

data class GreyBean (
    val  isGrey : String
)
