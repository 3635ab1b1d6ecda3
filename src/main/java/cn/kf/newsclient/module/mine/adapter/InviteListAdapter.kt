/*
 * Shows the invite list, where each row's name text holds the invite's addTime and its phone text
 * holds acceptMobile.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.InviteBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * <pre>
 *     desc   : 邀请人列表
 * </pre>
 */
class InviteListAdapter :
    BaseQuickAdapter<InviteBean, BaseViewHolder>(R.layout.item_invite_person_list) {

    /**
     * Binding only sets text; these rows get no click handling.
     */
    override fun convert(holder: BaseViewHolder, item: InviteBean) {
        val pst = holder.adapterPosition - headerLayoutCount

        holder.itemView.apply {
            findViewById<TextView>(R.id.txtName).text = item.addTime
            findViewById<TextView>(R.id.txtPhone).text = item.acceptMobile
        }
    }
}
