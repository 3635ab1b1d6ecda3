/*
 * Wraps the exposure-related calls of NetClient.api for a view model. Each public method builds
 * its request parameters and passes the call, with one of the MutableLiveData fields, to the
 * inherited from or allFrom helper. Each field belongs to exactly one method, so a screen observes
 * the field that matches the call it makes. Site and catalog IDs are read from SPUtils when each
 * request is built, not cached here.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.ExposureBean
import cn.kf.newsclient.entity.NewsListBean
import cn.kf.newsclient.entity.PaperInitBean
import cn.kf.newsclient.util.RetrofitRequestBodyUtil
import cn.kf.newsclient.util.SPUtils

import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState

import java.io.File

class ExposureVModel constructor() : ZViewModel() {
    val mPushExposureResult = MutableLiveData<ViewState<Any>>()
    val mExposuresResult = MutableLiveData<ViewState<NewsListBean>>()
    val mExposureImageResult = MutableLiveData<ViewState<ExposureBean>>()
    val mPaperInitResult = MutableLiveData<ViewState<PaperInitBean>>()
    val mDelExposureResult = MutableLiveData<ViewState<Any>>()
    val mArticlesResult = MutableLiveData<ViewState<List<NewsListBean>>>()
    fun getArticles(url: String) {
        allFrom(mArticlesResult) {
            NetClient.api.getNewsList(url)
        }
    }

    fun pushExposure(options: Map<String, String>) {
        from(mPushExposureResult) {
            NetClient.api.pushExposure(options)
        }
    }

    fun delExposures(id: String) {
        from(mDelExposureResult) {
            // The single id is sent as the only entry, under the key IDs.
            NetClient.api.delExposures(mapOf("IDs" to id))
        }
    }

    fun getExposures(options: Map<String, String>) {
        from(mExposuresResult) {
            NetClient.api.getExposures(options)
        }
    }

    fun uploadExposurePic(contentId: String, files: Array<File>) {
        allFrom(mExposureImageResult) {
            // String fields and the File array share one map, and RetrofitRequestBodyUtil turns
            // that map into the request-body map the upload call takes.
            val requestBodyMap = RetrofitRequestBodyUtil.getRequestBodyMap(
                mapOf(
                    "contentID" to contentId,
                    "upfile" to files,
                    "action" to "uploadimage",
                    "encode" to "utf-8",
                    "siteID" to SPUtils.siteId,
                    "catalogID" to SPUtils.exposureId
                )
            )
            NetClient.api.uploadExposurePic(requestBodyMap)
        }
    }
    fun paperInit(contentId: String){
        from(mPaperInitResult){
            // contentId goes both as its own argument and inside the map, next to siteID.
            NetClient.api.paperInit(
                contentId, mapOf(
                    "siteID" to SPUtils.siteId,
                    "contentID" to contentId
                )
            )
        }
    }

}
