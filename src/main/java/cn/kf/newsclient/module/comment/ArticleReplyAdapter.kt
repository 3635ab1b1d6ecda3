/*
 * Binds one reply CommentBean into an item_user_reply row inside a comment's nested list, showing
 * avatar, display name, content, friendly time and district. It sets no click handlers.
 */
package cn.kf.newsclient.module.comment

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.CommentBean
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCircleWithHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.item_user_reply.view.*

class ArticleReplyAdapter : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_user_reply), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: CommentBean) {
        with(holder.itemView) {
            // Unlike the comment adapter, a non-empty avatar path is passed through hostPre before
            // loading, and the default avatar is used when the path is missing.
            ivLogo.loadCircleWithHolder(if (item.avatar.isNullOrEmpty()) R.mipmap.default_avatar else hostPre(item.avatar), R.mipmap.default_avatar)
            // The name comes from nickName, else realName, else addUser, else an empty string.
            txtNick.text = if (item.nickName.isNullOrEmpty()) (item.realName ?: item.addUser
            ?: "") else item.nickName
            txtContent.setText(item.content)
            txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(item.addTime))
            txtIp.text = item.addUserIPDistrict

        }
    }

}
