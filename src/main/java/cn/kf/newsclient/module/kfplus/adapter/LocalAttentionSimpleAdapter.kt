/*
 * Binds studio rows for a compact followed list. The attention icon does not change follow state
 * itself: it passes the row's data index to a callback the owner registers with listener {
 * onAttentionClick { … } }. Tapping the content area opens LocalDetailActivity for the studio at
 * that index. The icon image is chosen from attentionStatus on each bind.
 */
package cn.kf.newsclient.module.kfplus.adapter

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.StudioBean
import cn.kf.newsclient.module.kfplus.activity.LocalDetailActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.loadCircleWithHolder
import com.fenvoza.zvmodule.ext.toBundle

class LocalAttentionSimpleAdapter :
    BaseQuickAdapter<StudioBean, BaseViewHolder>(R.layout.item_local_attention) {

    override fun convert(holder: BaseViewHolder, item: StudioBean) {
        // Subtracting the header count turns the adapter position into an index into data; with
        // one header, adapter position 3 becomes index 2.
        val position = holder.adapterPosition - headerLayoutCount
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvCatalogName).text = item.studioName
        view.findViewById<ImageView>(R.id.ivAvatar).loadCircleWithHolder(item.logoFile,R.mipmap.ico_local_number)
        view.findViewById<ImageView>(R.id.ivAttention).click {
            // Both calls are null-safe, so before listener() is called, taps on the icon do
            // nothing.
            mListener?.mAttentionAction?.invoke(position)
        }
        // Same rule as the larger list: only "Y" shows the followed icon, and null is treated as
        // "N".
        if ("Y" == (item.attentionStatus ?: "N")) {
            view.findViewById<ImageView>(R.id.ivAttention)
                .setImageResource(R.mipmap.ico_h_local_had_attention)
        } else {
            view.findViewById<ImageView>(R.id.ivAttention)
                .setImageResource(R.mipmap.ico_h_local_add_attention)
        }
        view.findViewById<LinearLayout>(R.id.lContent).click {
            val context = view.context
            val intent = Intent(context, LocalDetailActivity::class.java)
            // The studio is read from data by the index captured at bind time.
            intent.putExtras(arrayOf("id" to data[position].studioID).toBundle())
            context.startActivity(intent)
        }
    }

    /**
     * Each call to listener() builds a fresh ListenerBuilder and replaces the earlier one, so
     * callbacks from an earlier call are lost.
     */
    private var mListener: ListenerBuilder? = null
    fun listener(listenerBuilder: ListenerBuilder.() -> Unit) {
        mListener = ListenerBuilder().apply(listenerBuilder)
    }

    /**
     * An inner class, so each builder belongs to one adapter instance; convert reads
     * mAttentionAction through mListener.
     */
    inner class ListenerBuilder {
        internal var mAttentionAction: ((position: Int) -> Unit)? = null
        fun onAttentionClick(action: (position: Int) -> Unit) {
            mAttentionAction = action
        }
    }
}
