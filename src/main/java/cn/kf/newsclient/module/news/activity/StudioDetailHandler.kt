/*
 * Passes the returned studio detail to the header's setLocalInfo; nothing happens when mHeaderView
 * is null.
 */
package cn.kf.newsclient.module.news.activity

import cn.kf.newsclient.entity.StudioDetailBean

/**
 * 本地工作室详情返回结果
 * */
internal class StudioDetailHandler(private val activity: ArticleDetailActivity) : (StudioDetailBean) -> Unit {

    override fun invoke(it: StudioDetailBean) {
        activity.mHeaderView?.setLocalInfo(it)
    }


}
