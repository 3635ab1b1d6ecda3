/*
 * Mutable attachment record holding a file name and two path strings.
 */
package cn.kf.newsclient.entity

data class AttachmentBean(
    var fileName: String,
    var path: String,
    var pulishPath: String
)
