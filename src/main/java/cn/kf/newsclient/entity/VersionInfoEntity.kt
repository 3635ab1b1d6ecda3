package cn.kf.newsclient.entity

/**
 * @Description App版本更新信息
 */
data class VersionInfoEntity(
        // 发布时间
        val addTime: String,
        // app 下载地址
        val appDownloadUrl: String,
        // 强制更新
        val appMandatory: String,
        // app 更新内容
        val appUpdateContent: String,
        // 更新时间
        val modifyTime: String,
        // platform
        val platformType: String,
        // 版本
        val appVersion: String
)
