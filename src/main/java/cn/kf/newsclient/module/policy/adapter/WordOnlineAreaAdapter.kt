/*
 * Shows a single-selection list of branches. nowClick holds the selected position, with -1 meaning
 * none. The selected row gets a white background and a color_d7000f title, and the other rows get
 * color_F5F5F5 and color_333333. A tap and setClick both update nowClick, redraw every row with
 * notifyDataSetChanged so the old highlight clears, then pass the position to the handler
 * registered through listener.
 */
package cn.kf.newsclient.module.policy.adapter

import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BranchBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.textColor
import com.fenvoza.zvmodule.util.UIUtils

class WordOnlineAreaAdapter : BaseQuickAdapter<BranchBean, BaseViewHolder>(R.layout.item_org_area) {
    override fun convert(holder: BaseViewHolder, item: BranchBean) {

        // pst is the position among data rows, not counting headers. The click handler captures
        // the value from this bind.
        val pst = holder.adapterPosition - headerLayoutCount
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = item.name
        if (pst == nowClick) {
            holder.itemView.findViewById<LinearLayout>(R.id.lRoot).setBackgroundColor(UIUtils.getColor(R.color.white))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).textColor(R.color.color_d7000f)

        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.lRoot).setBackgroundColor(UIUtils.getColor(R.color.color_F5F5F5))
            holder.itemView.findViewById<TextView>(R.id.tvTitle).textColor(R.color.color_333333)
        }


        holder.itemView.findViewById<LinearLayout>(R.id.lRoot).click {
            nowClick = pst
            notifyDataSetChanged()
            mListener?.mItemClickAction?.invoke(pst)
        }

    }
    /**
     * Null until listener is called. Until then, selection changes still redraw the list but
     * notify no one.
     */
    private var mListener: ListenerBuilder? = null

    var nowClick = -1
    /**
     * Selects a position from code exactly as a tap does, including invoking the click handler.
     * There is no range check, so -1 clears the highlight and is still passed to the handler.
     */
    fun setClick(pst: Int) {
        nowClick = pst
        notifyDataSetChanged()
        mListener?.mItemClickAction?.invoke(pst)
    }

    /**
     * Each call builds a new ListenerBuilder and replaces the previous one, so a handler set in an
     * earlier call is dropped.
     */
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        val mListenerBuilder = ListenerBuilder()
        listenerBuilder.invoke(mListenerBuilder)
        mListener = mListenerBuilder
    }

    inner class ListenerBuilder {
        internal var mItemClickAction: ((location: Int) -> Unit)? = null

        fun onItemClick(action: (location: Int) -> Unit) {
            mItemClickAction = action
        }
    }


}
