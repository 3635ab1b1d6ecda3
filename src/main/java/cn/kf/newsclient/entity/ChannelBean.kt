/*
 * Models a news channel that Gson fills from JSON and a multi-type list shows by item type.
 * itemType returns iType, which defaults to 1 and is set through the (name, id, type) constructor
 * or directly.
 */
package cn.kf.newsclient.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChannelBean : MultiItemEntity, Serializable {

    /**
     * Values for iType; TYPE_MY equals the default.
     */
    companion object {
        val TYPE_MY = 1
        val TYPE_OTHER = 2
        val TYPE_MY_CHANNEL = 3
        val TYPE_OTHER_CHANNEL = 4
    }

    /**
     * Gson reads either "catalogId" or "id" into this field and writes it as "catalogId"; name and
     * jsonLink follow the same pattern.
     */
    @SerializedName(alternate = ["id"], value = "catalogId")
    var catalogId: String = ""//栏目ID

    @SerializedName(alternate = ["name"], value = "catalogName")
    var catalogName: String = ""//栏目名称
    var childCount: String = ""
    var contentType: String = ""
    var intro: String = "" //栏目简介
    @SerializedName(alternate = ["link"], value = "jsonLink")
    var jsonLink: String = ""//json链接
    var logoFile: String = ""//图片
    var url: String = ""
    var alias: String = ""
    var iType: Int = 1

    constructor(catalogName: String) {
        this.catalogName = catalogName
    }

    /**
     * The name comes first here, but the id comes first in the three-String constructor below, so
     * mixing them up swaps id and name.
     */
    constructor(catalogName: String, catalogId: String) {
        this.catalogId = catalogId
        this.catalogName = catalogName
    }

    constructor(catalogName: String, catalogId: String, itemType: Int) {
        this.catalogId = catalogId
        this.catalogName = catalogName
        this.iType = itemType
    }

    constructor(catalogId: String, catalogName: String, jsonLink: String) {
        this.catalogId = catalogId
        this.catalogName = catalogName
        this.jsonLink = jsonLink
    }

    override fun toString(): String {
        return "ChannelBean(catalogId='$catalogId', catalogName='$catalogName', childCount='$childCount', contentType='$contentType', intro='$intro', jsonLink='$jsonLink', logoFile='$logoFile', url='$url', itemType=$itemType)"
    }

    /**
     * Required by MultiItemEntity; a bean built with ("Local", "12", TYPE_OTHER) returns 2.
     */
    override val itemType: Int
        get() = iType
}
