/*
 * Holds the service hosts and endpoint addresses as compile-time constants, which lets them appear
 * in Retrofit annotations such as those in PayApiService. The APP_* entries are paths resolved
 * against a host that NetClient passes to baseUrl, while most of the others are complete addresses
 * built from BASE_HOST through NEWS_CLIENT or KF_JSON. SITE_ID is the only value that can change
 * at runtime.
 */
package cn.kf.newsclient.api

/**
 * 请求地址管理
 *
 */
object RequestUrls {
    /**
     * NetClient.api uses this as its base URL, and it is also the root of every NEWS_CLIENT and
     * KF_JSON address below. It has no path, so Retrofit accepts it; if a path is ever added, it
     * must end with '/', or baseUrl rejects it.
     */
    const val BASE_HOST = "https://www.newsportal.example"//生产地址
    /**
     * This is the base URL of NetClient.apiPay. BASE_HOST_PAY_DEV is not referenced there, so
     * switching hosts means changing that reference.
     */
    const val BASE_HOST_PAY = "https://xjz.newsportal.example"//生产地址
    const val BASE_HOST_PAY_DEV = "https://biz.newsportal.example"//测试地址

    /**
     * NetClient.smallReporterApiService uses this as its base URL.
     */
    const val Base_HOST_SMALL_REPORTER = "https://xjz.newsportal.example"//小记者接口生产地址
    const val Base_HOST_SMALL_REPORTER_DEV = "https://xjz.newsportal.example"//小记者接口测试地址

    const val APP_REPORTER_LOGIN = "/api/rp_h5/v2/member/login"//记者登录
    const val APP_MEMBER_LOGOUT = "/api/rp_h5/v1/member/logout"//记者退出登录

    /**
     * These payment paths are used by PayApiService against BASE_HOST_PAY.
     */
    const val APP_ALIPAY_LIST ="/api/rp_h5/v1/pay/appAlipayMulti" //支付宝支付 多项
    const val APP_WXPAY_LIST ="/api/rp_h5/v1/pay/appWxMulti" //微信支付 多项
    const val APP_ALIPAY ="/api/rp_h5/v1/pay/appAlipay" //支付宝支付
    const val APP_WXPAY ="/api/rp_h5/v1/pay/appWxpay" //微信支付
    //激活码支付
    const val APP_ALIPAY_ACTIVE_CODE          ="/api/rp_h5/v1/pay/appAlipayActivateCode" //支付宝支付 激活码
    const val APP_WXPAY_ACTIVE_CODE ="/api/rp_h5/v1/pay/appWxpayActivateCode" //微信支付 激活码

    private const val CHILD_TAG = "front"
    /**
     * Const strings are inlined at compile time, so every address built from this one holds the
     * literal host and prefix.
     */
    private const val NEWS_CLIENT = "${BASE_HOST}/$CHILD_TAG"
    const val KF_JSON = "${BASE_HOST}/json"

    const val CHECK_VERSION = "$NEWS_CLIENT/front/appVersion"//版本更新
    const val DATA_STAT = "$NEWS_CLIENT/front/stat/dealer"//数据统计

    const val NORMAL_LOGIN = "$NEWS_CLIENT/front/member/login"
    const val ONEKEY_LOGIN = "$NEWS_CLIENT/front/member/login/onekey"
    const val PHONE_LOGIN = "$NEWS_CLIENT/front/member/login/mobile"
    const val PHONE_REGISTER = "$NEWS_CLIENT/front/member/register/mobile"
    const val SEND_MESSAGE = "$NEWS_CLIENT/front/mobileSMS/send"
    /**
     * Ends with '/', so anything appended directly lands under icongrid/.
     */
    const val DIAMOND = "$KF_JSON/icongrid/"
    const val ISGREY = "$NEWS_CLIENT/front/isGrey"
    const val AUTH_CODE = "$NEWS_CLIENT/front/authcode"
    const val RESET_PWD_PHONE = "$NEWS_CLIENT/front/member/resetpwd/phone"
    /**
     * Same address as DESTROY; editing one does not change the other.
     */
    const val USER_DEL = "$NEWS_CLIENT/front/member/destroy"
    const val INIT_LOGIN = "$NEWS_CLIENT/front/member/initlogin"
    const val BIND_PHONE = "$NEWS_CLIENT/front/member/safety/mobile"
    const val BIND_EMAIL = "$NEWS_CLIENT/front/member/safety/email"
    const val USER_REGISTER = "$NEWS_CLIENT/front/member/register"
    const val SEND_EMAIL = "$NEWS_CLIENT/front/emailSMS"
    const val EMAIL_REGISTER = "$NEWS_CLIENT/front/member/register/email"
    /**
     * Built straight from BASE_HOST without the front prefix, as is VOTE_URL.
     */
    const val QCODE_RULE = "$BASE_HOST/portalweb/member/h5_register.shtml"
    const val RESET_PWD_EMAIL = "$NEWS_CLIENT/front/member/resetpwd/email"

    const val VOTE_URL = "$BASE_HOST/dblj/tsjb.shtml"

    const val INVITE_LIST = "$NEWS_CLIENT/front/invite"
    const val BRANCH_OPENS = "$NEWS_CLIENT/front/applicationpub/branchApplicationList"

    const val INITPWD = "$NEWS_CLIENT/front/member/safety/password"

    const val SUBMIT_COMMENT = "$NEWS_CLIENT/front/comments"
    const val COMMENT_LIST = "$NEWS_CLIENT/front/contents/{CID}/comments"
    const val COMMENT_NEW_LIST = "$NEWS_CLIENT/front/portal/comments"

    const val LIFE_HOME = "$BASE_HOST/json/fw/index.json"

    const val VIEW_HISTORY = "$NEWS_CLIENT/front/member/browse/record"
    const val COLLECT = "$NEWS_CLIENT/front/member/favorites"

    const val EVENT_TYPE_NAME = "/front/front/leadermailbox/getEventTypeName"
    const val IP_ADDRESS = "$NEWS_CLIENT/front/event/getClientIp"
    const val WORD_GRADE = "$NEWS_CLIENT/front/event/grade"
    const val WORD_ONLINE = "$NEWS_CLIENT/front/leadermailbox/letter"
    const val BRANCH_LIST = "$NEWS_CLIENT/front/branchs"
    const val BRANCH_RANK = "$NEWS_CLIENT/front/branchRanking"
    const val BRANCH_DETAIL = "$NEWS_CLIENT/front/branchRanking/{id}"
    const val BRANCH_WORD_LIST = "$NEWS_CLIENT/front/branchRanking/branchLetter/{id}"
    const val BRANCH_LIST_CONFLICT = "$NEWS_CLIENT/front/bmq/branchForConflict"
    const val POLICY_BRANCH_LIST = "$NEWS_CLIENT/front/bmq/branch"
    const val WORD_DETAIL = "$NEWS_CLIENT/front/leadermailbox/letter/{letterID}"
    const val WORD_SEARCH = "$NEWS_CLIENT/front/search/result"
    const val WORD_DETAIL_PATH = "$NEWS_CLIENT/front/bmq/trailList/{leadermailboxId}"
    const val WORD_LIST = "$NEWS_CLIENT/front/leadermailbox/letterlist"
    const val STUDIO_LIST = "$NEWS_CLIENT/front/attention"
    const val STUDIO_RANK = "$NEWS_CLIENT/front/studio/sort"
    const val STUDIO_DETAIL = "$NEWS_CLIENT/front/studio"
    /**
     * LOCAL_RECOMMEND_LIST and STUDIO_ARTCLES_SEARCH hold the same address.
     */
    const val LOCAL_RECOMMEND_LIST = "$NEWS_CLIENT/front/studio/contents"
    const val STUDIO_ARTCLES_SEARCH = "$NEWS_CLIENT/front/studio/contents"
    const val RECOMMEND_VIDEO = "$KF_JSON/sp"
    const val RECOMMEND_HOME = "$KF_JSON/index.json"
    /**
     * Like DIAMOND, this ends with '/' so that an appended name lands inside the zt/ directory.
     */
    const val TOPIC_HOME = "${BASE_HOST}/ydcb_site_json/zt/"  //专题
    const val HOT_WORD = "$NEWS_CLIENT/front/search/word/hot"
    const val MEMBER_INFO = "$NEWS_CLIENT/front/member/info"
    const val DESTROY = "$NEWS_CLIENT/front/member/destroy"

    const val HOME_ADS = "$NEWS_CLIENT/front/adv/app/img"

    const val PAPER_INIT = "$NEWS_CLIENT/front/member/contributes/{ID}"
    const val UPLOAD_AVATAR ="$NEWS_CLIENT/front/member/info/avatar"
    const val OPEN_BRANCH_LIST="$NEWS_CLIENT/front/applicationpub/branchlist"
    const val OPEN_INIT ="$NEWS_CLIENT/front/applicationpub/init"
    const val PERIODICALS ="$NEWS_CLIENT/front/paper/{paperid}/periodicals"
    const val PAPER_LIST        ="$NEWS_CLIENT/front/paper"
    const val PAPER_DAILY        ="$NEWS_CLIENT/front/paperInfo/lastpaper"

    const val PAPER_ARTICLE_LIST        ="$NEWS_CLIENT/front/paper/{paperid}/{periodicalId}/articles"

    const val SAFETY="$NEWS_CLIENT/front/member/safety"
    const val RELATE_NEWS="$NEWS_CLIENT/front/contents/{contentID}/relacontents"
    const val STATISTICS="$NEWS_CLIENT/front/contents/{contentID}/collect"
    const val SOCIAL_BIND="$NEWS_CLIENT/front/portal/socialbind"
    const val HOME_RECOMMEND_LIST="$NEWS_CLIENT/front/recommends"

    /**
     * This host is not derived from BASE_HOST, so changing BASE_HOST does not move it.
     */
    const val DIGITAL_HOST ="https://epaper.newsportal.example/"


    /**
     * These spell out the host instead of using NEWS_CLIENT, so they do not follow a change to
     * BASE_HOST even though they match its form. For example, LOGOUT equals NEWS_CLIENT plus
     * /front/member/logout, and MSG_LIST is the same address as READ_MSGS.
     */
    const val ADD_PUB="https://www.newsportal.example/front/front/applicationpub"
    const val LOGOUT="https://www.newsportal.example/front/front/member/logout"
    const val MSG_LIST="https://www.newsportal.example/front/front/member/msg"
    const val MSG_REPLY="https://www.newsportal.example/front/front/portal/member/comments/reply"
    const val MSG_COMMENT="https://www.newsportal.example/front/front/portal/member/comments"
    const val CONFIG_INFO="${NEWS_CLIENT}/front/pubinfo"
    const val AUTH_CODE_PIC="${NEWS_CLIENT}/front/authCode.png"
    const val READ_MSGS="${NEWS_CLIENT}/front/member/msg"
    const val EXPOSURE_PIC="${NEWS_CLIENT}/front/member/uploader"
    const val PUSH_LIST="${NEWS_CLIENT}/front/push/contents"
    const val PUSH_EXPOSURE="${NEWS_CLIENT}/front/member/contributes"
    const val ARTICLE_HIT="${NEWS_CLIENT}/front/hitCount"
    const val LIKE ="${NEWS_CLIENT}/front/like"
    const val LIKE_LIST  ="${NEWS_CLIENT}/front/like/member"
    const val ATTENTION_LOCAL_ARTICLE = "${NEWS_CLIENT}/front/attention/contentlist"

    const val VERIFY_PWD  ="${NEWS_CLIENT}/front/member/resetpwd/verify"
    const val UPDATEPWD  = "${NEWS_CLIENT}/front/member/password"

    /**
     * This is a var, not a const, so it cannot be used inside annotations or other const strings.
     * Any assignment is seen by every reader of RequestUrls for the rest of the process.
     */
    var SITE_ID:String = "1"



}
