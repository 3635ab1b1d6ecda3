/*
 * Holds one entry of a sectioned list. When isTitle is true, SectionEntity treats the entry as a
 * header; otherwise it is an item with a name, link and logo.
 */
package cn.kf.newsclient.entity

import com.chad.library.adapter.base.entity.SectionEntity

class LifeBean : SectionEntity {
    var name = ""
    var link = ""
    var logoFile = ""
    var isWXMiniProgram: Boolean = false
    var WXMiniProgramId = ""
    var WXMiniProgramPath = ""
    var isTitle = false

    constructor(name: String, link: String, logoFile: String) {
        this.name = name
        this.link = link
        this.logoFile = logoFile
    }
    /**
     * This constructor takes only a name and leaves isTitle false, so a caller building a header
     * must also set isTitle to true.
     */
    constructor(name: String) {
        this.name = name
    }

    override val isHeader: Boolean
        get() = isTitle
}
