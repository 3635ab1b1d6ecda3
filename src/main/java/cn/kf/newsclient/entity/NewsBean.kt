/*
 * Describes one news list item that Gson fills from JSON. The SerializedName alternates let the
 * same class read responses that use different key names for the same field. The itemType getter
 * derives the adapter's view type from contentType, isHomeAds, logoFile, the image lists and the
 * two layout flags. The companion constants are the only values itemType returns, and toString
 * includes that derived type.
 */
package cn.kf.newsclient.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

/**
 * 自定义首页返回的数据对象
 */
class NewsBean : MultiItemEntity {

    val id: Int = -1

    /**
     * 溯源id
      */
    val traceID: String = ""
    val catalogID: String = ""
    val catalogName: String = ""
    val catalogInnerCode: String = ""
    /**
     * contentType is typed Any?, so the string comparisons in itemType match only when the parsed
     * value equals those exact strings. Null or any other value ends at the TYPE_ARTICLE fallback.
     */
    @SerializedName(value = "contentType",alternate = ["contentTypeID"])
    var contentType: Any? = "Article"

    val extend: Any = ""

    var alias: String = ""
    var browseTime: String = ""

    val fileName: String = ""

    //新闻标题 或 专题 或 互动的名称
    @SerializedName(value = "title",alternate = ["name"])
    val title: String = ""

    val summary: String = ""

    @SerializedName(value = "time",alternate = ["addTime"])
    val time: String = ""

    // 资讯网页链接
    @SerializedName(value = "pclink",alternate = ["artUrl"])
    val url: String = ""
    //资讯 json链接
    @SerializedName(value = "jsonLink",alternate = ["link"])
    val jsonLink: String = ""
    var contributeUID: String = "0"
    /**
     * videoGroups nests further NewsBean items inside this one.
     */
    var videoGroups: MutableList<NewsBean> = ArrayList()
    var extendjson: MutableList<SimpleImageBean> = ArrayList()
    val content: Any = ""
    val status: Int = -1
    val images: String = ""
    val allowedShare: String = ""
    val interviewStatus: String = ""

    var isHomeAds: Boolean = false

    var logoFile: String = ""
    @SerializedName(value = "hitCount",alternate = ["hitcount"])
    var hitCount: Int = 0
    val statusName: String = ""
    val tag: String = ""
    val path: String = ""
    val editor: String = ""
    val source: String = ""
    val keyword: String = ""

    var duration: String = "0"
    var voteCount: String = "0"
    var publishDate: String = ""
    var author: String = ""
    var studioList : MutableList<StudioBean> = ArrayList()
    var logoFileList: MutableList<String> = ArrayList()

    var topFlag:Boolean = false
    // 列表视频
    @SerializedName(value = "videoPath",alternate = ["videopath"])
    var videoPath:String = ""
    //音频时长
    var audioslength:String = "0"
    //视频时长
    var videoslength:String = "0"

    //列表类型-看点卡片形式
    var isListVideo:Boolean = true
    /**
     * listVideo reads and writes the same flag as isListVideo. Its JVM setter is renamed so it
     * does not clash with setListVideo, which is generated for isListVideo.
     */
    @set:JvmName("listVideo") var listVideo: Boolean get() = isListVideo; set(v) { isListVideo = v }
    //多选
    var isChecked:Boolean = false

    var isHomeInterview: Boolean = false
    /**
     * This is an alias of isHomeInterview, with its setter renamed for the same reason as
     * listVideo.
     */
    @set:JvmName("homeInterview") var homeInterview: Boolean get() = isHomeInterview; set(v) { isHomeInterview = v }
    var statusInfoBean: StatusInfoBean? = null

    /**
     * The branches are tested in order and the first match returns. Because isHomeAds is checked
     * first, an ad item is always TYPE_HOME_ADS whatever its contentType.
     */
    override val itemType: Int
        get() {
            when {
                isHomeAds -> {
                   return TYPE_HOME_ADS
                }
                contentType=="Article" -> {
                    // An Article with an empty logoFile is TYPE_SINGLE_TEXT; one with a logo is
                    // TYPE_ARTICLE.
                    if(logoFile.isNullOrEmpty()){
                        return TYPE_SINGLE_TEXT
                    }else{
                        return TYPE_ARTICLE
                    }
                }
                contentType=="Image" -> {
                    // An Image item is multi-image when either extendjson or logoFileList has more
                    // than two entries. For example, sizes 2 and 3 give TYPE_MUTIL_IMAGE, while
                    // sizes 0 and 2 give TYPE_IMAGE.
                    return if (extendjson.isNullOrEmpty() || extendjson.size<=2){
                        if(logoFileList.isNullOrEmpty() || logoFileList.size<=2){
                            TYPE_IMAGE
                        }else{
                            TYPE_MUTIL_IMAGE
                        }
                    }else{
                        TYPE_MUTIL_IMAGE
                    }
                }
                contentType=="Video" -> {
                    // isListVideo defaults to true, so a Video item is TYPE_LIST_VIDEO unless the
                    // flag has been set false.
                    return if(isListVideo){TYPE_LIST_VIDEO }else{TYPE_VIDEO}
                }
                contentType=="Special" || contentType == "SubjectAPP"-> {
                    return TYPE_COLUMN
                }
                contentType=="Interview" -> {
                    // An Interview item is TYPE_HOME_INTERVIEW only when isHomeInterview was set;
                    // otherwise it is TYPE_PLAYING.
                    return if(isHomeInterview)TYPE_HOME_INTERVIEW else TYPE_PLAYING
                }
                contentType=="Audio" -> {
                    return TYPE_AUDIO
                }
                contentType=="VideoGroup" -> {
                    return if(isListVideo){TYPE_LIST_VIDEOGROUP }else{TYPE_VIDEOGROUP}
                }
                contentType == "HVIDEO" -> {
                    return TYPE_HORIZATIONAL_VIDEO_GROUP
                }
                contentType == "HLOCAL" -> {
                    return TYPE_HORIZATIONAL_LOCAL_GROUP
                }

                contentType == "AudioGroup" -> {
                    return TYPE_AUDIO_GROUP
                }

                // A Link with a non-empty logoFile returns nothing here and falls through to
                // TYPE_ARTICLE below.
                contentType == "Link" -> {
                    if(logoFile.isNullOrEmpty()){
                        return TYPE_SINGLE_TEXT
                    }
                }
            }
            // This is the fallback for a Link with a logo and for any unmatched or null
            // contentType.
            return TYPE_ARTICLE
        }

    /**
     * These sixteen distinct values, 0 through 15, are the whole set of view types that itemType
     * can produce.
     */
    companion object {
        const val TYPE_ARTICLE = 0 //文章-单图-无图
        const val TYPE_IMAGE = 1 //图集
        const val TYPE_VIDEO = 2 //视频
        const val TYPE_COLUMN = 3 //专栏又名专题
        const val TYPE_PLAYING = 4 // 互动
        const val TYPE_AUDIO = 5 // 音频
        const val TYPE_VIDEOGROUP = 6 // 视频组
        const val TYPE_HORIZATIONAL_VIDEO_GROUP = 7 //横滑视频组
        const val TYPE_HORIZATIONAL_LOCAL_GROUP = 8 //横滑身边列表
        const val TYPE_MUTIL_IMAGE = 9 //多图(>=3)
        const val TYPE_HOME_INTERVIEW = 10 //召集令
        const val TYPE_LIST_VIDEO = 11 // 列表视频
        const val TYPE_LIST_VIDEOGROUP = 12 // 列表视频组
        const val TYPE_SINGLE_TEXT = 13 // 单标题
        const val TYPE_AUDIO_GROUP = 14 // 音频组
        const val TYPE_HOME_ADS = 15
    }


    override fun toString(): String {
        // Calling itemType here recomputes the view type, so the output reflects the current flags
        // and lists.
        return "NewsBean(contentType=$contentType, id=$id, title='$title', itemType='$itemType')"
    }


}
