/*
 * Mutable record of one content item; each field defaults to an empty string or zero, so it needs
 * no constructor arguments.
 */
package cn.kf.newsclient.entity

class BoardBean {
    var contentId: String = ""
    var url: String = ""
    var summary: String = ""
    var logoFile: String = ""
    var spec: Int = 0
    var subTitle: String = ""
    var author: String = ""
    var siteName: String = ""
    var publishDate: String = ""
}
