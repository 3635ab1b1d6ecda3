/*
 * Runs the network requests behind a message and notification screen. Each public method builds a
 * string-keyed parameter map and passes a lambda calling one NetClient.api endpoint to the
 * inherited from helper, along with the MutableLiveData that observers watch for that endpoint's
 * ViewState. The methods share no state besides these five fields and need no call order.
 */
package cn.kf.newsclient.module.mine.vmodel

import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.CommentListBean
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.NotifyListBean
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.ZViewModel
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.LogUtils

class NotifyVModel : ZViewModel() {
    /**
     * Comment-list pages from msgCommentList; reply pages from msgReplyList land in the separate
     * field below, so both lists can be observed independently.
     */
    val mMsgCommentResult = MutableLiveData<ViewState<CommentListBean>>()
    val mMsgReplyResult = MutableLiveData<ViewState<CommentListBean>>()
    val mNotifyListResult = MutableLiveData<ViewState<NotifyListBean>>()
    val mPushListResult = MutableLiveData<ViewState<List<NewsBean>>>()
    /**
     * Typed as Any because the caller of readMsgs only observes the request state, not a payload.
     */
    val mReadResult = MutableLiveData<ViewState<Any>>()

    /**
     * 消息设置为已读
     */
    fun readMsgs(
        ids: String = "",
        readAll: String = "Y"
    ) {
        // With no arguments, the request sends an empty IDs value and readAll "Y", exactly as
        // given.
        from(mReadResult) {
            NetClient.api.readMsgs(
                mapOf(
                    "IDs" to ids,
                    "readAll" to readAll
                )
            )
        }
    }

    /**
     * 推送消息列表
     */
    fun pushList(ids: String) {
        // Logs the raw ids at error level before every push-list request.
        LogUtils.e(ids)
        from(mPushListResult) {
            NetClient.api.pushList(
                mapOf(
                    "ids" to ids,
                    "siteID" to SPUtils.getSiteId()
                )
            )
        }
    }

    /**
     * 回复我的
     */
    fun msgReplyList(
        index: Int,
        size: Int
    ) {
        // Paging values are sent as strings; for example, index 2 and size 20 become "2" and "20".
        from(mMsgReplyResult) {
            NetClient.api.msgReplyList(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "siteID" to SPUtils.getSiteId()
                )
            )
        }
    }

    /**
     * 评论我的
     */
    fun msgCommentList(
        index: Int,
        size: Int
    ) {
        from(mMsgCommentResult) {
            NetClient.api.msgCommentList(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "siteID" to SPUtils.getSiteId()
                )
            )
        }
    }

    /**
     * 通知
     */
    fun msgNotifyList(
        index: Int,
        size: Int
    ) {
        // Unlike the other list calls, this one sends no siteID and always adds highLighter "Y".
        from(mNotifyListResult) {
            NetClient.api.msgList(
                mapOf(
                    "pageIndex" to index.toString(),
                    "pageSize" to size.toString(),
                    "highLighter" to "Y"
                )
            )
        }
    }
}
