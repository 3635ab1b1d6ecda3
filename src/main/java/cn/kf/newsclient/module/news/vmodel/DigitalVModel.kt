package cn.kf.newsclient.module.news.vmodel

import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.DigitalListBean
import cn.kf.newsclient.entity.PaperDailyInfoBean
import cn.kf.newsclient.entity.PaperListBean
import cn.kf.newsclient.entity.PeriodListBean
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

class DigitalVModel : ZViewModel() {

    /**
     *获取报刊列表
     */
    fun getPaperList(index: Int) {
        // The request built in this block is handed to the base class's from together with
        // mPaperListResult, the LiveData observers read the paper list from.
        from(mPaperListResult) {
            // Query values go as strings and the page size is fixed at 20, so index 3 sends
            // pageIndex "3" with pageSize "20".
            val load = mapOf(
                "pageIndex" to index.toString(),
                "pageSize" to "20"
            )
            NetClient.api.paperList(load)
        }
    }

    /**
     *获取报纸期刊
     */
    fun getPeriodList(index: Int, paperid: String) {
        from(mPeriodListResult) {
            // Adds orderby "desc" to the same paging pair used for the paper list.
            val load = mapOf(
                "pageIndex" to index.toString(),
                "pageSize" to "20",
                "orderby" to "desc"
            )
            NetClient.api.periodList(paperid, load)
        }
    }


    /**
     *获取期刊中对应文章
     */
    fun getPaperArticles(paperid: String, periodId: String) {
        from(mArticlesResult) {
            // The API call takes periodId first and paperid second, the reverse of this method's
            // parameter order.
            NetClient.api.getPaperArticles(periodId, paperid)
        }
    }

    /**
     * 获取日期列表
     */
    fun getDays() {
        from(mDaylysResult) {
            NetClient.api.paperDailyList()
        }
    }

    /**
     * These initializers run during construction, before any of the methods above can be called.
     */
    val mPaperListResult = MutableLiveData<ViewState<PaperListBean>>()
    val mPeriodListResult = MutableLiveData<ViewState<PeriodListBean>>()
    val mArticlesResult = MutableLiveData<ViewState<List<DigitalListBean>>>()
    val mDaylysResult = MutableLiveData<ViewState<List<PaperDailyInfoBean>>>()

}
