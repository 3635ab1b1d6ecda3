/*
 * Shows a paged news list for one topic, starting from a path passed in the fragment arguments.
 * createObserver first builds the list, then subscribes to the view model's topic result, then
 * requests the first page. Refresh requests `path` again, and load-more requests the stored
 * `nextPageUrl`. Both go through the same `getTopicInfo`, so a single observer handles every page.
 * For each entry coded "list", that observer sets the activity title, saves the next-page URL, and
 * either replaces the items (page 1) or appends them.
 */
package cn.kf.newsclient.module.topic.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.news.adapter.NewsAdapter
import cn.kf.newsclient.module.topic.TopicActivity
import cn.kf.newsclient.module.topic.vm.TopicVModel
import cn.kf.newsclient.page.BaseVMFragment
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.onSResult
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.fragment_topic.*

class TopicFragment : BaseVMFragment<TopicVModel>() {
    private lateinit var newsAdapter: NewsAdapter
    // Must be created through newInstance: if the argument is missing, the `as String` cast throws
    // on first use.
    private val path by lazy { arguments?.getString(CHANNEL) as String }
    // An empty value means there are no further pages; it is overwritten by every "list" result.
    var nextPageUrl = ""
    override fun getLayoutId() = R.layout.fragment_topic

    override fun initView() {
    }

    private fun initRecycler() {
        recycle?.let {
            newsAdapter = NewsAdapter().apply {
                // 关闭默认的动画
                animationEnable = false
                listener {
                    onItemClick { position ->
                        NewsJumpUtil.jumpTo(
                            requireActivity(),
                            "${data[position].contentType}",
                            data[position].jsonLink ?: "",
                            data[position].url ?: "",
                            data[position].contributeUID ?: "0",
                            data[position].title,
                            data[position].summary,
                            data[position].logoFile,
                            data[position].alias
                        )
                    }

                }
            }

            it.vertical().adapter = newsAdapter
            // Read once here; the scroll listener below only reacts when this is a
            // LinearLayoutManager.
            val layoutManager = it.layoutManager
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (layoutManager is LinearLayoutManager) {
                        // This holds the first visible item despite its name. Scrolling down with
                        // item 2 at the top shows ivTop; scrolling up until item 0 is at the top
                        // hides it. At item 1, nothing changes either way.
                        val lastPosition = layoutManager.findFirstVisibleItemPosition()
                        if (dy < 0) {
                            if (lastPosition == 0) {
                                ivTop.gone()
                            }
                        } else {
                            if (lastPosition > 1) {
                                ivTop.visible()
                            }
                        }
                    }
                }
            })
        }
        refreshLayout
            .setOnRefreshListener {
                reload()
                // The refresh header closes as soon as the request starts, without waiting for its
                // result.
                refreshLayout?.closeHeaderOrFooter()
            }
        refreshLayout
            .setOnLoadMoreListener {
                loadNextPage()
            }

    }

    override fun createObserver() {
        // Must run before observing and before reload(), so the lateinit newsAdapter exists when
        // the first result arrives.
        initRecycler()
        mViewModel.mTopicInfoBean.observe(this, { resultState ->
            onSResult(resultState, { data ->
                //获取栏目数据成功，解析数据
                data.forEach { channelBean ->
                    when (channelBean.code) {
                        "list" -> {
                            if (requireActivity() is TopicActivity) {//设置标题
                                (requireActivity() as TopicActivity).setTitle(channelBean.name)
                            }
                            // An empty next-page URL stops load-more and marks the list as having
                            // no more data.
                            if (TextUtils.isEmpty(channelBean.appNextPageUrl)) {//结束
                                refreshLayout
                                    .finishLoadMore()
                                refreshLayout
                                    .finishLoadMoreWithNoMoreData()
                            } else {
                                refreshLayout
                                    .finishLoadMore()
                            }
                            nextPageUrl = channelBean.appNextPageUrl
                            // An empty or null list leaves the adapter unchanged, and
                            // finishRefresh is then not called.
                            if (!channelBean.list.isNullOrEmpty()) {
                                // Page 1, from a refresh or the first load, replaces all items;
                                // any other page is appended.
                                if (channelBean.pageIndex == 1) {
                                    refreshLayout
                                        .finishRefresh()
                                    newsAdapter.setNewInstance(channelBean.list.toMutableList())
                                } else {
                                    newsAdapter.addData(channelBean.list)
                                }
                            }
                        }
                    }
                }
            }) {
                // On failure, the message is shown and any open refresh header or load-more footer
                // is closed.
                toast(it)
                refreshLayout.closeHeaderOrFooter()
            }
        })
        // Requests the first page for the argument path.
        reload()
    }

    private fun reload() {
        mViewModel.getTopicInfo(path)
    }

    private fun loadNextPage() {
        // Ignores load-more once nextPageUrl is empty, which means the last page has been reached.
        if (TextUtils.isEmpty(nextPageUrl)) {
            return
        }
        mViewModel.getTopicInfo(nextPageUrl)
    }

    override fun addListener() {
        ivTop.click {
            recycle?.smoothScrollToPosition(0)
        }
    }

    companion object {
        const val CHANNEL = "URL_PATH"
        /**
         * Stores the url under CHANNEL so that `path` can read it later.
         */
        fun newInstance(url: String): TopicFragment {
            return TopicFragment().apply {
                arguments = Bundle().apply {
                    putString(CHANNEL, url)
                }
            }
        }
    }
}
