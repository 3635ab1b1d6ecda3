package cn.kf.newsclient.share

import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享平台。WEIXIN、WEIXIN_CIRCLE 排在最前：有些页面按 ordinal 和 SHARE_MEDIA 比较，
 * 两者的前两项须一致。LINK（复制链接）、POSTER（生成海报）不是友盟平台。
 */
enum class ShareMedia {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, LINK, POSTER, FACEBOOK, LINKEDIN, TWITTER, WHATSAPP, MORE;

    /** 同名的友盟平台；没有对应的（LINK、POSTER）为 MORE */
    fun toUmeng(): SHARE_MEDIA = SHARE_MEDIA.values().firstOrNull { it.name == name } ?: SHARE_MEDIA.MORE
}
