package cn.kf.newsclient.config

import android.os.Environment

object Constant {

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
    val FILEPROVIDER = "$APP_PACKAGE.fileprovider"

    const val TITLE_LIMIT_COUNT = 22//  稿件标题的限制字数
    const val POLICY_EXT_LIMIT_COUNT = 120//  政策直播标题的限制字数

    const val PAGE_SIZE = 20//项目中配置的每页数据量
}
