/*
 * Shows the selected LocalMedia items plus one extra "add" cell while fewer than selectMax are
 * selected. That extra cell is the row at position data.size. The delete button removes the item
 * from data and refreshes the whole grid, so the add cell returns once the count drops below the
 * limit.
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
import cn.kf.newsclient.util.PicSelectorUtil

import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia

/**
 * 选图九宫格：已选图片（可删除）加末尾的“添加”格（未选满 selectMax 张时显示，点击回调 onAddPicClick）
 */
@SuppressLint("NotifyDataSetChanged")
class GridImageAdapter(context: Context, private val onAddPicClick: () -> Unit) :
    RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var selectMax = 9
    private var onItemClick: ((View?, Int) -> Unit)? = null
    val data = ArrayList<LocalMedia>()

    fun setSelectMax(selectMax: Int) {
        // Changing the limit does not notify the adapter, so the add cell changes only at the next
        // refresh.
        this.selectMax = selectMax
    }

    fun setList(list: List<LocalMedia?>) {
        // Null entries are dropped, so positions refer to the filtered list, not the list passed
        // in.
        val items = list.filterNotNull()
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClick = listener
    }

    /**
     * Example: selectMax 9 with 3 items gives 4 rows, the last being the add cell; with 9 items
     * there are 9 rows and no add cell.
     */
    override fun getItemCount(): Int = if (data.size < selectMax) data.size + 1 else data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == data.size) {
            // Holders are reused, so this branch must reset the delete icon and the click handler
            // that an image row may have left behind.
            holder.fiv.setImageResource(android.R.drawable.ic_menu_add)
            holder.ivDel.visibility = View.GONE
            holder.itemView.setOnClickListener { onAddPicClick() }
            return
        }
        Glide.with(holder.fiv).load(PicSelectorUtil.getValidPath(data[position])).centerCrop().into(holder.fiv)
        holder.ivDel.visibility = View.VISIBLE
        holder.ivDel.setOnClickListener {
            // The position is read at click time, because earlier removals shift rows. NO_POSITION
            // (-1) fails the range check.
            val index = holder.adapterPosition
            if (index in data.indices) {
                data.removeAt(index)
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fiv: ImageView = view.findViewById(R.id.fiv)
        val ivDel: ImageView = view.findViewById(R.id.iv_del)
    }
}
