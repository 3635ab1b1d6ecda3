/*
 * Declares the Retrofit contract the news client uses to reach its backend, with one method per
 * HTTP call and its JSON converted into the entity classes. Retrofit builds the implementation at
 * runtime, and callers run the suspend methods from coroutines, getting most payloads wrapped in
 * BaseResponse and some as bare lists or beans. Most fixed paths are absolute URLs, so the
 * Retrofit base URL matters only for the @Url methods and one host-relative path. Inputs go in as
 * query strings through @QueryMap, even on POST, PUT and DELETE, so apart from the three multipart
 * uploads no call sends a request body.
 */
package cn.kf.newsclient.api

import cn.kf.newsclient.entity.Adsbean
import cn.kf.newsclient.entity.AuthCode
import cn.kf.newsclient.entity.BranchBean
import cn.kf.newsclient.entity.BranchData
import cn.kf.newsclient.entity.BranchListBean
import cn.kf.newsclient.entity.ChannelListBean
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.entity.ConfigBean
import cn.kf.newsclient.entity.Diamond
import cn.kf.newsclient.entity.DigitalListBean
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.entity.ExposureBean
import cn.kf.newsclient.entity.GreyBean
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.entity.HomeRecommendInfoBean
import cn.kf.newsclient.entity.HotWordListBean
import cn.kf.newsclient.entity.ImageGroupBean
import cn.kf.newsclient.entity.InviteListBean
import cn.kf.newsclient.entity.LifeListBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NewsDetailBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.NewsTopicBean
import cn.kf.newsclient.entity.NotifyListBean
import cn.kf.newsclient.entity.OpenInitBean
import cn.kf.newsclient.entity.OpenListBean
import cn.kf.newsclient.entity.PaperDailyInfoBean
import cn.kf.newsclient.entity.PaperInitBean
import cn.kf.newsclient.entity.PaperListBean
import cn.kf.newsclient.entity.PeriodListBean
import cn.kf.newsclient.entity.PolicyBranchListBean
import cn.kf.newsclient.entity.PrivteBean
import cn.kf.newsclient.entity.ReplayPath
import cn.kf.newsclient.entity.ReplyDetailBean
import cn.kf.newsclient.entity.SMSMessageBean
import cn.kf.newsclient.entity.SafetyBean
import cn.kf.newsclient.entity.SocialBindBean
import cn.kf.newsclient.entity.StatResponse
import cn.kf.newsclient.entity.StatusInfoBean
import cn.kf.newsclient.entity.StudioDetailBean
import cn.kf.newsclient.entity.StudioListBean
import cn.kf.newsclient.entity.TopicInfoBean
import cn.kf.newsclient.entity.UploadAvatorResult
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.entity.VersionInfoEntity
import cn.kf.newsclient.entity.WordBean
import cn.kf.newsclient.entity.WordListBean

import com.fenvoza.zvmodule.net.base.BaseResponse

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * For the suspend methods Retrofit returns the converted body directly and throws HttpException on
 * a non-2xx status, and it rethrows network or conversion errors. Callers must therefore catch
 * exceptions around every call and cannot see headers or the status code.
 */
interface NetApiService {
    /**
     * Each map entry becomes one query parameter, so mapOf("a" to "1", "b" to "2") is sent as
     * ?a=1&b=2. Retrofit throws IllegalArgumentException if the map, a key or a value is null.
     * BaseResponse<Any> leaves the payload untyped, so callers only look at the wrapper.
     */
    @GET("https://www.newsportal.example/front/front/stat/dealer")
    suspend fun dataStat(
        @QueryMap options: Map<String, String>
    ):BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/hitCount")
    suspend fun articleHit(
        @QueryMap options: Map<String, String>
    ): BaseResponse<List<HitBean>>

    /**
     * The return type is a bare List, so the endpoint must serve a JSON array at the top level.
     * The converter maps that array straight into the list, with no BaseResponse wrapper, and a
     * top-level object would fail conversion.
     */
    @GET("https://www.newsportal.example/json/fw/index.json")
    suspend fun getLifeList(): List<LifeListBean>

    @GET("https://www.newsportal.example/front/front/pubinfo")
    suspend fun configInfo(): BaseResponse<ConfigBean>

    /**
     * The trailing slash is part of the requested URL and is sent exactly as written.
     */
    @GET("https://www.newsportal.example/json/icongrid/")
    suspend fun diamond(): BaseResponse<List<Diamond>>

    /**
     * This is the same URL as getRecommendInfo below. Each call makes its own request and maps the
     * same JSON into a different element type.
     */
    @GET("https://www.newsportal.example/json/index.json")
    suspend fun getChannel(): List<ChannelListBean>

    @GET
    suspend fun getVideoChannel(@Url json: String): List<ChannelListBean>

    /**
     * The caller-supplied URL must return a top-level JSON array of ads. Compare homeAds below,
     * which gets its ads in a BaseResponse from a fixed endpoint.
     */
    @GET
    suspend fun adsInfo(@Url json: String): List<Adsbean>

    @GET("https://www.newsportal.example/front/front/adv/app/img")
    suspend fun homeAds(): BaseResponse<List<Adsbean>>

    /**
     * Kotlin picks the overload by argument type. A String selects this variant, which reads a
     * static JSON array from the given URL. A Map selects the next one, which returns a single
     * wrapped NewsListBean.
     */
    @GET
    suspend fun getNewsList(@Url json: String): List<NewsListBean>

    /**
     * This is the query-driven overload of getNewsList. Retrofit stores handlers per Method
     * object, so the shared name does not clash.
     */
    @GET("https://www.newsportal.example/front/front/recommends")
    suspend fun getNewsList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<NewsListBean>

    @GET("https://www.newsportal.example/json/index.json")
    suspend fun getRecommendInfo(): List<HomeRecommendInfoBean>

    @GET
    suspend fun getColumnIn(@Url url: String): List<PrivteBean>

    /**
     * Article detail also comes as a one-element-or-more JSON array, so callers index into the
     * list rather than receiving a single bean.
     */
    @GET
    suspend fun getArticleJson(@Url url: String): List<NewsDetailBean>

    @GET
    suspend fun getTopicList(@Url url: String): List<NewsTopicBean>

    /**
     * Returns topic info from a caller-given URL, which is parsed as a list the same way
     * getTopicList is.
     */
    @GET
    suspend fun getTopic(@Url url: String): List<TopicInfoBean>



    @GET
    suspend fun getImageJson(@Url url: String): List<ImageGroupBean>

    /**
     * The HTTP verb on this shared path picks the action: POST here adds a record, DELETE below
     * removes one, and GET lists them. Every input goes in the query string, so none of the three
     * sends a body.
     */
    @POST("https://www.newsportal.example/front/front/member/browse/record")
    suspend fun addViewHistory(@QueryMap options: Map<String, String>): BaseResponse<Any>

    @DELETE("https://www.newsportal.example/front/front/member/browse/record")
    suspend fun delViewHistory(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * Returns a paged NewsListBean, the same wrapper type used by the other list endpoints. Paging
     * keys therefore go in the options map.
     */
    @GET("https://www.newsportal.example/front/front/member/browse/record")
    suspend fun viewHistoryList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<NewsListBean>

    /**
     * Lists entries from member/contributes. The same path takes POST in pushExposure and DELETE
     * in delExposures, and paperInit adds an ID segment.
     */
    @GET("https://www.newsportal.example/front/front/member/contributes")
    suspend fun getExposures(
        @QueryMap options: Map<String, String>
    ): BaseResponse<NewsListBean>

    /**
     * The ID is filled into the path and percent-encoded by Retrofit. For example, contentID "42"
     * gives .../contributes/42, while "a/b" is sent as a%2Fb and not as two segments. The options
     * are appended as a query.
     */
    @GET("https://www.newsportal.example/front/front/member/contributes/{ID}")
    suspend fun paperInit(
        @Path("ID") contentID: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<PaperInitBean>

    @Multipart
    @POST("https://www.newsportal.example/front/front/member/uploader")
    suspend fun uploadExposurePic(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): ExposureBean

    //刪除曝光用戶收藏列表
    @DELETE("https://www.newsportal.example/front/front/member/contributes")
    suspend fun delExposures(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * The content ID goes into the path and the paging or filter keys go in the query. The comment
     * list comes back in the same CommentListBean shape as the message lists below.
     */
    @GET("https://www.newsportal.example/front/front/contents/{CID}/comments")
    suspend fun getComments(
        @Path("CID") id: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<CommentListBean>

    /**
     * The comment text and its target are sent as query parameters. An empty map still makes a
     * POST, but with no parameters.
     */
    @POST("https://www.newsportal.example/front/front/comments")
    suspend fun publishComment(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/kf/member/comments")
    suspend fun msgCommentList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<CommentListBean>

    @GET("https://www.newsportal.example/front/front/kf/member/comments/reply")
    suspend fun msgReplyList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<CommentListBean>

    /**
     * Related items for one content ID, returned in a paged NewsListBean.
     */
    @GET("https://www.newsportal.example/front/front/contents/{contentID}/relacontents")
    suspend fun getRelatedNews(
        @Path("contentID") contentID: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<NewsListBean>

    @GET("https://www.newsportal.example/front/front/applicationpub/init")
    suspend fun getOpenInit(): BaseResponse<OpenInitBean>

    /**
     * Only this method sets a Cookie header explicitly. The caller passes the whole header value,
     * and Retrofit rejects a null value with an exception.
     */
    @POST("https://www.newsportal.example/front/front/applicationpub")
    suspend fun addPub(
        @Header("Cookie") zvCookie: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/applicationpub/branchlist")
    suspend fun getOpenBranchList(): BaseResponse<BranchListBean>

    /**
     * The branch selection is made through the query map, and the results come back wrapped as an
     * OpenListBean.
     */
    @GET("https://www.newsportal.example/front/front/applicationpub/branchApplicationList")
    suspend fun getOpensByBranchCode(
        @QueryMap options: Map<String, String>
    ): BaseResponse<OpenListBean>


    @POST("https://www.newsportal.example/front/front/member/contributes")
    suspend fun pushExposure(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * This group of account calls (safety, info, mobile, password, email) has GET methods that
     * read state and PUT methods that change it, all with query parameters.
     */
    @GET("https://www.newsportal.example/front/front/member/safety")
    suspend fun safety(
        @QueryMap options: Map<String, String>
    ): BaseResponse<SafetyBean>

    @GET("https://www.newsportal.example/front/front/member/info")
    suspend fun getMemberInfo(
        @QueryMap options: Map<String, String>
    ): BaseResponse<UserInfoBean>

    @PUT("https://www.newsportal.example/front/front/member/safety/mobile")
    suspend fun bindPhone(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @PUT("https://www.newsportal.example/front/front/member/safety/password")
    suspend fun initPassword(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @PUT("https://www.newsportal.example/front/front/member/safety/email")
    suspend fun bindEmail(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @PUT("https://www.newsportal.example/front/front/member/info")
    suspend fun updateMemberInfo(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @PUT("https://www.newsportal.example/front/front/member/password")
    suspend fun updatePwd(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * Uses the same member/msg path as msgList. PUT marks messages and GET lists them.
     */
    @PUT("https://www.newsportal.example/front/front/member/msg")
    suspend fun readMsgs(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/member/msg")
    suspend fun msgList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<NotifyListBean>

    @Streaming
    @GET
    fun authPic(
        @Url url: String
    ): Call<ResponseBody>

    @GET("https://www.newsportal.example/front/front/authcode")
    suspend fun authCode(): BaseResponse<AuthCode>

    /**
     * emailRegister, phoneRegister and register differ only in path, and each returns the new
     * user's UserInfoBean.
     */
    @POST("https://www.newsportal.example/front/front/member/register/email")
    suspend fun emailRegister(
        @QueryMap options: Map<String, String>
    ): BaseResponse<UserInfoBean>

    @POST("https://www.newsportal.example/front/front/member/register/mobile")
    suspend fun phoneRegister(
        @QueryMap options: Map<String, String>
    ): BaseResponse<UserInfoBean>

    @POST("https://www.newsportal.example/front/front/member/register")
    suspend fun register(
        @QueryMap options: Map<String, String>
    ): BaseResponse<UserInfoBean>

    /**
     * This is a plain GET with no parameters. The StatResponse payload is whatever the getClientIp
     * endpoint returns.
     */
    @GET("https://www.newsportal.example/front/front/event/getClientIp")
    suspend fun reportContentOperation(): BaseResponse<StatResponse>

    /**
     * This is the only fixed path not written as a full URL. The leading slash means it is
     * resolved against the host of the Retrofit base URL and replaces any path that base URL has.
     */
    @GET("/front/front/leadermailbox/getEventTypeName")
    suspend fun eventTypeName(): BaseResponse<List<String>>

    @GET("https://www.newsportal.example/front/front/leadermailbox/letterlist")
    suspend fun wordList(
        @QueryMap options: Map<String, String>
    ): BaseResponse<List<WordBean>>

    /**
     * The letter ID fills {letterID}, and the options map is added as the query.
     */
    @GET("https://www.newsportal.example/front/front/leadermailbox/letter/{letterID}")
    suspend fun wordDetail(
        @Path("letterID") letterId: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<ReplyDetailBean>

    @POST("https://www.newsportal.example/front/front/event/grade")
    suspend fun wordRating(
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * This takes the same letter ID as wordDetail but fills the {leadermailboxId} segment of a
     * different endpoint, returning a ReplayPath.
     */
    @GET("https://www.newsportal.example/front/front/bmq/trailList/{leadermailboxId}")
    suspend fun wordDetailPath(
        @Path("leadermailboxId") letterId: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<ReplayPath>

    /**
     * This multipart upload uses the same PartMap rules as uploadExposurePic, but its result is
     * wrapped in BaseResponse.
     */
    @Multipart
    @POST("https://www.newsportal.example/front/front/leadermailbox/letter")
    suspend fun onlineWord(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): BaseResponse<Any>

    /**
     * destoryUser sends PUT and destroy sends DELETE to the same member/destroy path, so the
     * server sees two different verbs.
     */
    @PUT("https://www.newsportal.example/front/front/member/destroy")
    suspend fun destoryUser(): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/search/result")
    suspend fun wordSearch(
        @QueryMap options: Map<String, String>
    ): BaseResponse<NewsListBean>

    /**
     * Returns an SMSMessageBean, the same payload type as sendEmail and sendMessage.
     */
    @POST("https://www.newsportal.example/front/front/member/resetpwd/verify")
    suspend fun verifyPwd(
        @QueryMap options: Map<String, String>
    ): BaseResponse<SMSMessageBean>

    @POST("https://www.newsportal.example/front/front/member/resetpwd/email")
    suspend fun resetPwdEmail(@QueryMap options: Map<String, String>): BaseResponse<Any>

    @POST("https://www.newsportal.example/front/front/member/logout")
    suspend fun logout(): BaseResponse<Any>

    @POST("https://www.newsportal.example/front/front/member/login")
    suspend fun normalLogin(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    @POST("https://www.newsportal.example/front/front/member/login/mobile")
    suspend fun phoneLogin(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    @POST("https://www.newsportal.example/front/front/member/resetpwd/phone")
    suspend fun resetPwdPhone(@QueryMap options: Map<String, String>): BaseResponse<Any>

    /**
     * The EncroptEntity payload is returned as is. This interface does not use it for anything.
     */
    @GET("https://www.newsportal.example/front/front/member/initlogin")
    suspend fun initLogin(@QueryMap options: Map<String, String>): BaseResponse<EncroptEntity>

    @POST("https://www.newsportal.example/front/front/emailSMS")
    suspend fun sendEmail(@QueryMap options: Map<String, String>): BaseResponse<SMSMessageBean>

    @POST("https://www.newsportal.example/front/front/mobileSMS/send")
    suspend fun sendMessage(@QueryMap options: Map<String, String>): BaseResponse<SMSMessageBean>

    @GET("https://www.newsportal.example/front/front/like/member")
    suspend fun getLikeList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    @GET("https://www.newsportal.example/front/front/push/contents")
    suspend fun pushList(@QueryMap options: Map<String, String>): BaseResponse<List<NewsBean>>

    /**
     * This is the same endpoint and return type as studioArtcles. Given the same map, both methods
     * send identical requests.
     */
    @GET("https://www.newsportal.example/front/front/studio/contents")
    suspend fun localRecommendList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    @GET("https://www.newsportal.example/front/front/search/word/hot")
    suspend fun hotWord(@QueryMap options: Map<String, String>): BaseResponse<HotWordListBean>

    @PUT("https://www.newsportal.example/front/front/like")
    suspend fun like(@QueryMap options: Map<String, String>): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/member/favorites")
    suspend fun collectList(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    /**
     * Both path values are encoded and substituted by name. For example, type "1" and id "42" give
     * .../favorites/1/42, followed by the query options.
     */
    @POST("https://www.newsportal.example/front/front/member/favorites/{favType}/{ID}")
    suspend fun addCollect(
        @Path("favType") type: String,
        @Path("ID") id: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    /**
     * Only the favorite type is in the path, so the items to remove must be named in the options
     * map.
     */
    @DELETE("https://www.newsportal.example/front/front/member/favorites/{favType}")
    suspend fun cancelCollect(
        @Path("favType") type: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/studio")
    suspend fun studioDetail(@QueryMap options: Map<String, String>): BaseResponse<StudioDetailBean>

    @GET("https://www.newsportal.example/front/front/attention")
    suspend fun studioList(@QueryMap options: Map<String, String>): BaseResponse<StudioListBean>

    @GET("https://www.newsportal.example/front/front/studio/sort")
    suspend fun studioRank(@QueryMap options: Map<String, String>): BaseResponse<StudioListBean>

    @GET("https://www.newsportal.example/front/front/kf/comments")
    suspend fun getNewComments(@QueryMap options: Map<String, String>): BaseResponse<CommentListBean>

    @GET("https://www.newsportal.example/front/front/attention/contentlist")
    suspend fun getAttentionArticles(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    /**
     * Uses the same attention path as studioList. POST changes the follow state and GET lists the
     * studios.
     */
    @POST("https://www.newsportal.example/front/front/attention")
    suspend fun studioAttention(@QueryMap options: Map<String, String>): BaseResponse<Any>

    @GET("https://www.newsportal.example/front/front/studio/contents")
    suspend fun studioArtcles(@QueryMap options: Map<String, String>): BaseResponse<NewsListBean>

    @POST("https://www.newsportal.example/front/front/member/login/onekey")
    suspend fun oneKeyLogin(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    @GET("https://www.newsportal.example/front/front/appVersion")
    suspend fun checkVersion(@QueryMap options: Map<String, String>): BaseResponse<VersionInfoEntity>

    /**
     * Takes no parameters and returns a plain list inside BaseResponse rather than a paged bean.
     */
    @GET("https://www.newsportal.example/front/front/paperInfo/lastpaper")
    suspend fun paperDailyList():BaseResponse<List<PaperDailyInfoBean>>

    @GET("https://www.newsportal.example/front/front/branchRanking")
    suspend fun branchRank():BaseResponse<List<BranchBean>>

    @GET("https://www.newsportal.example/front/front/branchs")
    suspend fun branchList(@QueryMap options: Map<String, String>):BaseResponse<List<BranchBean>>

    @GET("https://www.newsportal.example/front/front/paper")
    suspend fun paperList(@QueryMap options: Map<String, String>): BaseResponse<PaperListBean>

    /**
     * paperid fills the path, and paging keys go in the query.
     */
    @GET("https://www.newsportal.example/front/front/paper/{paperid}/periodicals")
    suspend fun periodList(@Path("paperid") paperid: String,@QueryMap options: Map<String, String>): BaseResponse<PeriodListBean>

    @GET("https://www.newsportal.example/front/front/paper/{paperid}/{periodicalId}/articles")
    suspend fun getPaperArticles(@Path("periodicalId") periodicalId: String,@Path("paperid") paperid: String): BaseResponse<List<DigitalListBean>>

    @GET("https://www.newsportal.example/front/front/branchRanking/{id}")
    suspend fun branchDetail(@Path("id") contentID: String):BaseResponse<BranchBean>

    /**
     * The id selects the branch in the path, and the options page through its letters, which come
     * back as a WordListBean.
     */
    @GET("https://www.newsportal.example/front/front/branchRanking/branchLetter/{id}")
    suspend fun branchWordList(@Path("id") contentID: String,@QueryMap options: Map<String, String>):BaseResponse<WordListBean>

    @GET("https://www.newsportal.example/front/front/bmq/branch")
    suspend fun policyBranchs():BaseResponse<PolicyBranchListBean>

    /**
     * Query options go to the branchForConflict endpoint, and the result is decoded as BranchData
     * rather than a list.
     */
    @GET("https://www.newsportal.example/front/front/bmq/branchForConflict")
    suspend fun branchListConflict(@QueryMap options: Map<String, String>):BaseResponse<BranchData>

    @GET("https://www.newsportal.example/front/front/invite")
    suspend fun inviteHistory():BaseResponse<InviteListBean>

    @DELETE("https://www.newsportal.example/front/front/member/destroy")
    suspend fun destroy(): BaseResponse<Any>

    /**
     * Replies for one comment ID. They use the CommentListBean shape, so the same list handling
     * serves comments and replies.
     */
    @GET("https://www.newsportal.example/front/front/kf/comments/{ID}/reply")
    suspend fun getReplyList(
        @Path("ID") id: String,
        @QueryMap options: Map<String, String>
    ): BaseResponse<CommentListBean>

    //Social
    @GET("https://www.newsportal.example/front/front/kf/socialbind")
    suspend fun getBindStatus(@QueryMap options: Map<String, String>): SocialBindBean

    //Social bind log
    @POST("https://www.newsportal.example/front/front/kf/socialbind")
    suspend fun getSocialBind( @QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * Uses the same socialbind path as the two methods above. GET returns an unwrapped
     * SocialBindBean, POST binds and DELETE unbinds, both returning wrapped UserInfoBean.
     */
    @DELETE("https://www.newsportal.example/front/front/kf/socialbind")
    suspend fun delBindStatus(@QueryMap options: Map<String, String>): BaseResponse<UserInfoBean>

    /**
     * This multipart upload follows the same PartMap and wildcard rules as the other uploads. It
     * returns an UploadAvatorResult inside BaseResponse.
     */
    @Multipart
    @POST("https://www.newsportal.example/front/front/member/info/avatar")
    suspend fun uploadAvatar(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): BaseResponse<UploadAvatorResult>

    /**
     * The content ID fills {contentID}, and no other parameters are sent.
     */
    @GET("https://www.newsportal.example/front/front/contents/{contentID}/collect")
    suspend fun getStatusInfo(@Path("contentID") contentID: String): BaseResponse<StatusInfoBean>

    /**
     * Takes no parameters and returns a single GreyBean wrapped in BaseResponse.
     */
    @GET("https://www.newsportal.example/front/front/isGrey")
    suspend fun isGrey(): BaseResponse<GreyBean>
}
