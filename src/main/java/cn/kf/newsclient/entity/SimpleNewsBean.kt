/*
 * Mutable news record whose text fields start as empty strings, never null.
 */
package cn.kf.newsclient.entity

/**
 * 资讯信息
 */
class SimpleNewsBean {
    var source = ""
    var author = ""
    var time = ""
    var title = ""
    var id = ""
}
