/*
 * Shows SimpleQAImageBean attachments, each loaded from path when isLocalFile is true and from
 * pulishPath otherwise, followed by an add cell at position data.size while fewer than selectMax
 * items exist. Both data and selectMax are public, so outside code can read or change the list.
 * The delete button removes items from data and refreshes every row.
 */
package cn.kf.newsclient.module.policy.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleQAImageBean

import com.bumptech.glide.Glide

/**
 * 留言附件图片：本地新选的（path）和已上传的（pulishPath）图片，可删除；
 * 未满 selectMax 张时末尾显示“添加”格，点击回调 onAddPicClickListener
 */
@SuppressLint("NotifyDataSetChanged")
class PolicyImageAdapter(context: Context, private val mOnAddPicClickListener: onAddPicClickListener) :
    RecyclerView.Adapter<PolicyImageAdapter.ViewHolder>() {

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    private val inflater = LayoutInflater.from(context)
    private var onItemClick: ((View?, Int) -> Unit)? = null
    val data = ArrayList<SimpleQAImageBean>()

    @JvmField
    var selectMax = 9

    fun setSelectMax(selectMax: Int) {
        this.selectMax = selectMax
    }

    fun setList(list: List<SimpleQAImageBean>) {
        // When a caller passes this adapter's own data list back, clearing first would empty it
        // before the copy. So the copy is skipped and only the refresh runs.
        if (list !== data) {
            data.clear()
            data.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Example: selectMax 3 with 3 items gives 3 rows and no add cell; with 2 items, 3 rows, the
     * last being add.
     */
    override fun getItemCount(): Int = if (data.size < selectMax) data.size + 1 else data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == data.size) {
            // Holders are reused, so the add cell must hide the delete icon and replace the click
            // handler an image row may have set.
            holder.fiv.setImageResource(android.R.drawable.ic_menu_add)
            holder.ivDel.visibility = View.GONE
            holder.itemView.setOnClickListener { mOnAddPicClickListener.onAddPicClick() }
            return
        }
        val bean = data[position]
        Glide.with(holder.fiv).load(if (bean.isLocalFile) bean.path else bean.pulishPath).centerCrop().into(holder.fiv)
        holder.ivDel.visibility = View.VISIBLE
        holder.ivDel.setOnClickListener {
            // The position is read at click time, since removals shift rows; NO_POSITION (-1)
            // fails the range check.
            val index = holder.adapterPosition
            if (index in data.indices) {
                data.removeAt(index)
                notifyDataSetChanged()
            }
        }
        // The listener gets the holder's current position, which is -1 while the row is being
        // removed.
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fiv: ImageView = view.findViewById(R.id.fiv)
        val ivDel: ImageView = view.findViewById(R.id.iv_del)
    }
}
