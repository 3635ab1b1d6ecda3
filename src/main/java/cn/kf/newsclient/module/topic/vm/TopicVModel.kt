/*
 * Supplies topic data to observers: each fetch method passes its URL to the repository through
 * allFrom, aimed at its own LiveData, so mTopicInfoBean and mTopicBean carry ViewState-wrapped
 * lists.
 */
package cn.kf.newsclient.module.topic.vm

import androidx.lifecycle.MutableLiveData

import cn.kf.newsclient.api.repository.HomeInfoRepository
import cn.kf.newsclient.entity.NewsTopicBean
import cn.kf.newsclient.entity.TopicInfoBean

import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

class TopicVModel : ZViewModel() {

    /**
     * Built on the first fetch call, not with the view model.
     */
    private val repository by lazy { HomeInfoRepository() }

    val mTopicInfoBean = MutableLiveData<ViewState<List<TopicInfoBean>>>()

    val mTopicBean = MutableLiveData<ViewState<List<NewsTopicBean>>>()

    /**
     * 获取专题信息
     */
    fun getTopicInfo(url: String) {
        allFrom(mTopicInfoBean) { repository.getTopic(url) }
    }
    /**
     * 获取专题列表
     */
    fun getTopicList(url: String) {
        allFrom(mTopicBean) { repository.getTopicList(url) }
    }
}
