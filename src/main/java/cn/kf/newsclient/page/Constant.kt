/*
 * Holds shared values for the news client's pages: tag strings naming where a search starts and
 * what kind of content an item is, storage paths under the app's external data folder, an
 * extension-to-MIME table, and limits for titles and paging. The const values are fixed at compile
 * time. The plain vals are computed once, in declaration order, when the object is first used.
 */
package cn.kf.newsclient.page

import android.os.Environment

/**
 * As a Kotlin object this has one instance. Its const vals are copied into each caller when
 * compiled, so changing one needs those callers rebuilt.
 */
object Constant {

    /**
     * Tags that name where a search was started from.
     */
    const val SEARCH_FROM_POLICY = "policy"//政策搜索
    const val SEARCH_FROM_STUDIO = "studio"
    const val SEARCH_FROM_STUDIO_ARTICLE = "sartcle"
    /**
     * 稿件类型
     */
    const val CONTENT_TYPE_ARTICLE = "Article"//文章
    const val CONTENT_TYPE_LINK = "Link"//链接
    const val CONTENT_TYPE_CATALOG = "Catalog"//目录
    const val CONTENT_TYPE_IMAGE = "Image"//图集
    const val CONTENT_TYPE_AUDIO = "Audio"//音频
    const val CONTENT_TYPE_VIDEO = "Video"//视频
    const val CONTENT_TYPE_COLUMN = "Special"//专栏
    const val CONTENT_TYPE_PLAYING = "Interview"//线上访谈
    /**
     * HLOCAL and HVIDEO are separate values under the same policy live label, so a check for that
     * kind must test both.
     */
    const val CONTENT_TYPE_HLOCAL = "HLOCAL"//政策直播类型
    const val CONTENT_TYPE_HVIDEO = "HVIDEO"//政策直播类型
    const val CONTENT_TYPE_AUDIO_GROUP = "AudioGroup"//音频组
    const val CONTENT_TYPE_VIDEOGROUP = "VideoGroup"//视频组

    /**
     * Not const, so keep it above APP_DATA_PATH, which reads it while the object's properties
     * initialise in order.
     */
    val APP_PACKAGE="cn.kf.newsclient"
    /**
     * Read once, when Constant is first used. The trailing slash lets APP_ATTACH_PATH append
     * directly, e.g. .../cn.kf.newsclient/attach/.
     */
    val APP_DATA_PATH =
        Environment.getExternalStorageDirectory().absolutePath + "/Android/data/$APP_PACKAGE/"
    val APP_ATTACH_PATH = "${APP_DATA_PATH}attach/"
    /**
     * This gives cn.kf.newsclient.fileprovider. A FileProvider URI resolves only when this matches
     * the authority the provider is registered under.
     */
    val FILEPROVIDER = "$APP_PACKAGE.fileprovider"
    /**
     * Like the attach folder, this reads APP_DATA_PATH, so it must stay declared below it.
     */
    val APP_ADS_PATH = "${APP_DATA_PATH}ads/"//启动广告图
    const val AUTH_PIC_NAME = "authCode.png"//图形验证码

    /**
     * 第三方平台的应用 id（占位值，发布时填入）
     */
    const val WX_APPID = "YOUR_WECHAT_APP_ID"
    const val QQ_APPID = "YOUR_QQ_APP_ID"
    const val SINA_APPID = "YOUR_SINA_APP_ID"
    const val ALI_AUTH_SECRET = "YOUR_ALI_AUTH_SECRET"

    /**
     * 后缀名（含点，小写）与 MIME 类型
     */
    val MIME_MapTable = arrayOf(
        arrayOf(".3gp", "video/3gpp"), arrayOf(".apk", "application/vnd.android.package-archive"),
        arrayOf(".avi", "video/x-msvideo"), arrayOf(".bmp", "image/bmp"), arrayOf(".doc", "application/msword"),
        arrayOf(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        arrayOf(".xls", "application/vnd.ms-excel"),
        arrayOf(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
        arrayOf(".ppt", "application/vnd.ms-powerpoint"),
        arrayOf(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        arrayOf(".pdf", "application/pdf"), arrayOf(".wps", "application/vnd.ms-works"),
        arrayOf(".gif", "image/gif"), arrayOf(".jpeg", "image/jpeg"), arrayOf(".jpg", "image/jpeg"),
        arrayOf(".png", "image/png"), arrayOf(".htm", "text/html"), arrayOf(".html", "text/html"),
        arrayOf(".txt", "text/plain"), arrayOf(".xml", "text/plain"), arrayOf(".m4a", "audio/mp4a-latm"),
        arrayOf(".mp3", "audio/x-mpeg"), arrayOf(".wav", "audio/x-wav"), arrayOf(".mp4", "video/mp4"),
        arrayOf(".mov", "video/quicktime"), arrayOf(".rar", "application/x-rar-compressed"),
        arrayOf(".zip", "application/x-zip-compressed"), arrayOf(".gz", "application/x-gzip"),
        arrayOf(".tar", "application/x-tar")
    )

    /**
     * Titles may run to at most 22 characters.
     */
    const val TITLE_LIMIT_COUNT = 22//  稿件标题的限制字数
    const val POLICY_EXT_LIMIT_COUNT = 120//  政策直播标题的限制字数

    /**
     * Number of items requested for each page of list data.
     */
    const val PAGE_SIZE = 20//项目中配置的每页数据量
}
