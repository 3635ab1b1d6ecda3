/*
 * Renders top-level article comments in the item_user_comment row, with an optional nested reply
 * list and two tap callbacks. For each bound comment, convert fills the avatar, display name,
 * friendly time, content and district, then shows or hides the reply block. A caller installs
 * callbacks through listener; taps then report the comment's index in the data list.
 */
package cn.kf.newsclient.module.comment

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.loadCircleWithHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.vertical
import com.fenvoza.zvmodule.ext.visible
import kotlinx.android.synthetic.main.item_user_comment.view.*

class ArticleCommentAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_user_comment), LoadMoreModule {


    // Stays null until listener is called, so taps before that do nothing.
    private var mListener: ListenerBuilder? = null

    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        // Subtracts header rows so the index matches the data list, e.g. adapter position 3 with
        // one header gives 2.
        val position = holder.adapterPosition - headerLayoutCount
        with(holder.itemView) {
            if (item.referdata.isNullOrEmpty()){
                llReply.gone()
            }else{
                llReply.visible()
                recycleReply?.let {
                    // A fresh nested adapter is built on every bind, so a recycled row never keeps
                    // the previous comment's replies.
                    val mReplyAdapter = ArticleReplyAdapter()
                    it.vertical().adapter = mReplyAdapter
                    mReplyAdapter.setList(item.referdata)
                }
                // The link appears only above three replies, e.g. replyCount 5 shows the total of
                // 5 while the nested list holds only referdata.
                if (item.replyCount > 3){
                    txtMore.visible()
                    txtMore.text = "查看全部${item.replyCount}条回复"
                    txtMore.click { mListener?.mMoreClickAction?.invoke(position) }
                }else{
                    txtMore.gone()
                }
            }

            ivLogo.loadCircleWithHolder(if (item.avatar.isNullOrEmpty()) R.mipmap.default_avatar else item.avatar, R.mipmap.default_avatar)
            // The name falls back from nickName to realName, then addUser, then an empty string.
            txtNick.text = if (item.nickName.isNullOrEmpty()) (item.realName ?: item.addUser
            ?: "") else item.nickName
            txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(item.addTime))
            txtContent.setText(item.content)
            txtIp.text = item.addUserIPDistrict

            txtReply.click { mListener?.mReplyAction?.invoke(position) }
        }
    }


    // Each call replaces the earlier builder, so callbacks not set in the latest block become
    // null.
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().also(listenerBuilder)
    }

    inner class ListenerBuilder {
        internal var mMoreClickAction: ((Int) -> Unit)? = null
        internal var mReplyAction: ((Int) -> Unit)? = null

        fun onReply(action: (Int) -> Unit) {
            mReplyAction = action
        }

        fun onMore(action: (Int) -> Unit) {
            mMoreClickAction = action
        }
    }
}
