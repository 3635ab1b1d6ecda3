/*
 * Supplies the load-more footer layout and its four state views, which the base class toggles for
 * the current load state.
 */
package cn.kf.newsclient.module.news.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.kf.newsclient.R

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 列表底部的加载更多：加载中 / 加载失败（点击重试）/ 没有更多了
 */
class MyLoadMoreView : BaseLoadMoreView() {

    /**
     * attachToRoot is false because the adapter attaches the view itself.
     */
    override fun getRootView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)

    /**
     * Each getter returns a child of view_load_more by id, so these ids must exist in that layout.
     */
    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_end_view)

    /**
     * Shown after a failed load, and tapping it lets the adapter retry.
     */
    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_fail_view)
}
