/*
 * Home-screen data is fetched by suspend functions that each make one call on NetClient.api inside
 * a ZRepository helper, so every method must be called from a coroutine. Methods wrapped in
 * apiNormalRequest return the whole BaseResponse, so callers unwrap it themselves. Methods wrapped
 * in apiSpecialRequest return the bare list. The only state read is the site ID from SPUtils.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.ChannelListBean
import cn.kf.newsclient.entity.Diamond
import cn.kf.newsclient.entity.EncroptEntity
import cn.kf.newsclient.entity.GreyBean
import cn.kf.newsclient.entity.HitBean
import cn.kf.newsclient.entity.HotWordListBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.NewsTopicBean
import cn.kf.newsclient.entity.TopicInfoBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository

/**
 * 仓库层进行数据请求
 */
class HomeInfoRepository : ZRepository() {
    /**
     * The site ID is read from SPUtils on each call, so a changed value takes effect on the next
     * login without rebuilding this repository.
     */
    suspend fun initLogin(): BaseResponse<EncroptEntity> =
        apiNormalRequest { NetClient.api.initLogin(mutableMapOf("siteID" to SPUtils.getSiteId())) }

    /**
     * The ids string is sent unchanged as the single "contentIDs" value.
     */
    suspend fun articleHit(ids: String): BaseResponse<List<HitBean>> =
        apiNormalRequest { NetClient.api.articleHit(mapOf("contentIDs" to ids)) }

    //推荐频道
    suspend fun getChannel(): List<ChannelListBean> = apiSpecialRequest { NetClient.api.getChannel() }

    //直播频道
    suspend fun getVideoChannel(json: String): List<ChannelListBean> = apiSpecialRequest {NetClient.api.getVideoChannel(json)}

    //获取列表
    suspend fun getNewsList(url: String): List<NewsListBean> = apiSpecialRequest { NetClient.api.getNewsList(url) }

    //获取专题(跳转)
    suspend fun getTopic(url: String): List<TopicInfoBean> = apiSpecialRequest { NetClient.api.getTopic(url) }

    //(专题)发现
    suspend fun getTopicList(url: String): List<NewsTopicBean> = apiSpecialRequest { NetClient.api.getTopicList(url) }

    //获取热词
    suspend fun hotWord(): BaseResponse<HotWordListBean> =
        apiNormalRequest { NetClient.api.hotWord(emptyMap()) }

    //获取是否灰度
    suspend fun isGrey(): BaseResponse<GreyBean> =
        apiNormalRequest { NetClient.api.isGrey() }

    //获取激励方案
    suspend fun diamond(): BaseResponse<List<Diamond>> =
        apiNormalRequest { NetClient.api.diamond() }

}
