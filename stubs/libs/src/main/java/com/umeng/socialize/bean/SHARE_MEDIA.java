// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app names. WEIXIN and
// WEIXIN_CIRCLE come first (ordinals 0 and 1), which the app's ordinal comparisons rely on.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, WHATSAPP, TWITTER, LINKEDIN, FACEBOOK, MORE
}
