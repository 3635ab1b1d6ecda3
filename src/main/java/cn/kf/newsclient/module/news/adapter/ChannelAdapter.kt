/*
 * Shows a channel-editing grid with four item kinds: a title row and channel cells for "my"
 * channels, then a title row and cells for "other" channels. A single edit flag, switched from the
 * my-title row or by long-pressing a channel, controls delete icons, touch dragging and whether
 * other-channel taps do anything. Moving a cell between the two sections only changes its iType
 * and calls OnChannelDragListener with data indices, so the listener must do the list move itself.
 * The adapter then plays a translate animation on a bitmap copy of the cell laid over the
 * RecyclerView's parent. The RecyclerView is captured when the first view holder is created, and
 * the click and edit-mode code dereferences it with !!.
 */
package cn.kf.newsclient.module.news.adapter

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.news.drag.OnChannelDragListener

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.invisible
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible

import kotlinx.android.synthetic.main.item_channel_title.view.*

class ChannelAdapter(data: MutableList<ChannelBean>) :
    BaseMultiItemQuickAdapter<ChannelBean, BaseViewHolder>(data) {

    // Set each time the my-title row is bound; while it is null, performOnclick still toggles edit
    // mode but no label changes.
    private var tvEditor: TextView? = null

    companion object {
        /**
         * Milliseconds between ACTION_DOWN and a later ACTION_MOVE before a touch on a my-channel
         * label starts a drag.
         */
        private const val SPACE_TIME: Long = 100
    }

    // Both title kinds share one layout and both channel kinds share another, so behaviour differs
    // only by the view type that convert checks.
    init {
        addItemType(ChannelBean.TYPE_MY, R.layout.item_channel_title)
        addItemType(ChannelBean.TYPE_MY_CHANNEL, R.layout.item_channel)

        addItemType(ChannelBean.TYPE_OTHER, R.layout.item_channel_title)
        addItemType(ChannelBean.TYPE_OTHER_CHANNEL, R.layout.item_channel)
    }

    //我的频道数量
    fun getMyChannelSize(): Int {
        // Counts only TYPE_MY_CHANNEL cells, not the title row; the animation code uses this count
        // modulo the span count to tell whether the last row is full or holds a single cell.
        var count = 0
        for (index in data.indices) {
            if (data[index].itemType == ChannelBean.TYPE_MY_CHANNEL) {
                count++
            }
        }
        return count
    }

    // Returns a data index, not an adapter position, or -1 when the other section has no channels.
    private fun getOtherFirstPosition(): Int {
        for (index in data.indices) {
            val channelItem = data[index]
            if (ChannelBean.TYPE_OTHER_CHANNEL == channelItem.itemType) {
                return index
            }
        }
        return -1
    }

    private fun getMyLastPosition(): Int {
        var i = data.size - 1
        while (i >= 0) {
            // i is post-decremented, so i + 1 is the matched index: with size 5 and a match at 3,
            // data[4] leaves i at 3, then data[3] leaves i at 2 and 3 is returned.
            val channelItem = data[i--]
            if (ChannelBean.TYPE_MY_CHANNEL == channelItem.itemType) {
                return i + 1
            }
        }
        return -1
    }

    private var mRecyclerView: RecyclerView? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Kept for the layout-manager lookups and child scans below.
        mRecyclerView = parent as RecyclerView
        return super.onCreateViewHolder(parent, viewType)
    }

    // Read at bind time and inside listeners, so visible cells only follow a change through
    // startEditMode, and off-screen cells pick it up when rebound.
    private var mIsEdit = false
    private val ANIM_TIME = 360  //动画时长(毫秒)

    // One shared timestamp for all cells, written on ACTION_DOWN and cleared on ACTION_UP.
    private var startTime: Long = 0

    private var onChannelDragListener: OnChannelDragListener? = null

    fun setOnChannelDragListener(onChannelDragListener: OnChannelDragListener) {
        this.onChannelDragListener = onChannelDragListener
    }

    // Toggles edit mode and swaps the editor label between its two texts; the title row's editor
    // click calls it, and it is public, so other callers can too.
    fun performOnclick() {
        if (!mIsEdit) {
            startEditMode(true)
            tvEditor?.text = "完成"
        } else {
            startEditMode(false)
            tvEditor?.text = "编辑"
        }
    }

    private var mEditViewHolder: BaseViewHolder? = null

    // Binds by view type: title rows set their texts and the editor button, channel cells get
    // colours, delete visibility and their move handlers.
    override fun convert(helper: BaseViewHolder, channel: ChannelBean) {
        val itemViewType = helper.itemViewType
        if (itemViewType == ChannelBean.TYPE_MY) {
            mEditViewHolder = helper
            helper.setText(R.id.txtTitle, channel.catalogName)
            helper.setText(R.id.txtTip, "按住拖拽可排序")

            // Only the my-title row shows the editor; the other-title row hides it with invisible,
            // which keeps its layout space.
            helper.itemView.txtEditor.visible()
            val textEditor = helper.itemView.txtEditor
            tvEditor = textEditor
            textEditor?.click {
                performOnclick()
            }

        } else if (itemViewType == ChannelBean.TYPE_OTHER) {
            helper.setText(R.id.txtTitle, channel.catalogName)
            helper.setText(R.id.txtTip, "点击添加频道")
            helper.itemView.txtEditor.invisible()
        } else {
            // 频道进入编辑模式以后，高亮显示，并且显示删除按钮

            when (itemViewType) {
                ChannelBean.TYPE_MY_CHANNEL -> {
                    helper.setBackgroundResource(R.id.rlParent, R.drawable.corner_channel_shape)
                    // Fixed channels match either local id or either of two names; the same
                    // four-part test recurs in the delete visibility, long-press, touch and
                    // edit-mode code and must stay identical there.
                    if (channel.catalogId == "LOCAL_00000" || channel.catalogId == "LOCAL_00001" || channel.catalogName == ("首页") || channel.catalogName == ("关注")) {
                        helper.setTextColorRes(R.id.tvLabel, R.color.color_c0c0c0)
                    } else {
                        helper.setTextColorRes(R.id.tvLabel, R.color.color_5c5c5c)
                    }

                    // The delete icon shows only in edit mode and never for fixed channels.
                    helper.setVisible(R.id.ivDelete, mIsEdit && channel.catalogId != "LOCAL_00000" && channel.catalogId != "LOCAL_00001" && channel.catalogName != ("首页") && channel.catalogName != ("关注"))

                    val rl_content = helper.getView<RelativeLayout>(R.id.rlParent)

                    // Long press turns edit mode on if it is off, then starts a drag unless the
                    // channel is fixed; returning true consumes the press either way.
                    rl_content.setOnLongClickListener {
                        //长按编辑
                        if (!mIsEdit) {
                            startEditMode(true)

                            tvEditor?.text = "完成"
                        }

                        //固定频道不可拖拽
                        if (channel.catalogId == "LOCAL_00000" || channel.catalogId == "LOCAL_00001" || channel.catalogName == ("首页") || channel.catalogName == ("关注")) return@setOnLongClickListener true

                        onChannelDragListener?.onStarDrag(helper)
                        true
                    }

                    //触摸拖拽
                    val tvLabel = helper.getView<TextView>(R.id.tvLabel)
                    // Returning false for fixed channels or outside edit mode lets the long-press
                    // listener handle the touch; otherwise every event is consumed and a move more
                    // than SPACE_TIME after the press starts a drag.
                    tvLabel.setOnTouchListener { _, event ->
                        if (channel.catalogId == "LOCAL_00000" || channel.catalogId == "LOCAL_00001" || channel.catalogName == ("首页") || channel.catalogName == ("关注") || !mIsEdit) return@setOnTouchListener false
                        when (event?.action) {
                            MotionEvent.ACTION_DOWN -> {
                                startTime = System.currentTimeMillis()
                            }
                            MotionEvent.ACTION_MOVE -> {
                                if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                                    onChannelDragListener?.onStarDrag(helper)
                                }
                            }
                            MotionEvent.ACTION_UP -> {
                                startTime = 0
                            }
                        }
                        true
                    }


                    helper.setText(R.id.tvLabel, channel.catalogName)

                    //点击删除按钮后動畫效果
                    helper.getView<View>(R.id.ivDelete).click {
                        // Deletion only acts in edit mode. The target is the first other channel,
                        // and currentPosition strips header rows to get a data index.
                        if (mIsEdit) {
                            //需要找到第一个“其他频道”，让这个Item做动画移动到这个位置
                            var position = getOtherFirstPosition()
                            //找到自己原来的位置实行删除（因为点击删除后该item就会被移动到其他频道）
                            val currentPosition = helper.adapterPosition - headerLayoutCount
                            // currentView is the target cell and moveView is the tapped cell; both
                            // are looked up before the listener moves any data.
                            val currentView =
                                mRecyclerView!!.layoutManager!!.findViewByPosition(position)
                            val moveView =
                                mRecyclerView!!.layoutManager!!.findViewByPosition(currentPosition)
                            //找不到就移动到末位
                            if (mRecyclerView!!.indexOfChild(currentView) >= 0 && position != -1) {
                                //列数
                                val spanCount = (mRecyclerView!!.layoutManager as GridLayoutManager).spanCount
                                var x = currentView!!.left
                                var y = currentView.top
                                //如果我的频道最后一行只剩这一个，移除后其他频道会上移一行
                                if (getMyChannelSize() % spanCount == 1) {
                                    y -= currentView.height
                                }
                                // The type is changed before the listener call, and position - 1
                                // is the slot the first other channel occupies once one earlier
                                // item is removed.
                                channel.iType = ChannelBean.TYPE_OTHER_CHANNEL
                                onChannelDragListener?.onMoveToOtherChannel(
                                    currentPosition,
                                    position - 1
                                )
                                //移动到"其他频道"列表的首位
                                startAnimation(moveView!!, x, y)
                            } else {
                                channel.iType = ChannelBean.TYPE_OTHER_CHANNEL
                                // With no other channels, position becomes data.size, so the
                                // target index is the last index.
                                if (position == -1) {
                                    position = data.size
                                }
                                onChannelDragListener?.onMoveToOtherChannel(
                                    currentPosition,
                                    position - 1
                                )
                            }
                        }
                    }

                    //是否要显示“删除”的图标
                    helper.getView<ImageView>(R.id.ivDelete).tag = true

                }

                ChannelBean.TYPE_OTHER_CHANNEL -> {
                    helper.setBackgroundResource(
                        R.id.rlParent,
                        R.drawable.corner_channel_shape_other
                    )
                    //未编辑的频道的Label应该是黑色的
                    helper.setTextColorRes(R.id.tvLabel, R.color.color_5c5c5c)
                    helper.setText(R.id.tvLabel, channel.catalogName)

                    // 让“删除”的图标不可见
                    helper.setVisible(R.id.ivDelete, false)
                    //点击“其他频道”后的动画效果
                    helper.getView<View>(R.id.tvLabel).click {
                        // Outside edit mode a tap on an other channel only shows a toast.
                        if (!mIsEdit) {
                            toast("请先切换到编辑模式！")
                            return@click
                        }
                        //需要找到最后一个“我的频道”，让这个Item做动画移动到它之后
                        var position = getMyLastPosition()
                        //找到自己原来的位置（点击后该item会被移动到我的频道）
                        val currentPosition = helper.adapterPosition - headerLayoutCount
                        val currentView = mRecyclerView!!.layoutManager!!.findViewByPosition(position)
                        val moveView =
                            mRecyclerView!!.layoutManager!!.findViewByPosition(currentPosition)
                        //找不到就只移动数据，不做动画
                        if (mRecyclerView!!.indexOfChild(currentView) >= 0 && position != -1) {
                            val spanCount = (mRecyclerView!!.layoutManager as GridLayoutManager).spanCount
                            // By default the target is the spot just right of the last my channel,
                            // on the same row.
                            var x = currentView!!.left + currentView.width
                            var y = currentView.top
                            //如果我的频道数是spanCount的整数倍，则说明要移动到下一行
                            if (getMyChannelSize() % spanCount == 0) {
                                val view2 = mRecyclerView!!.layoutManager!!.findViewByPosition(position - 3)
                                x = view2!!.left
                                y = view2.top + view2.height
                            }
                            // position + 1 is the slot right after the last my channel.
                            channel.iType = ChannelBean.TYPE_MY_CHANNEL
                            onChannelDragListener?.onMoveToMyChannel(
                                currentPosition,
                                position + 1,
                                channel
                            )
                            //移动到"我的频道"列表的末位
                            startAnimation(moveView!!, x, y)
                        } else {
                            channel.iType = ChannelBean.TYPE_MY_CHANNEL
                            // With no my channels, position 0 makes the insert index 1.
                            if (position == -1) {
                                position = 0
                            }
                            onChannelDragListener?.onMoveToMyChannel(
                                currentPosition,
                                position + 1,
                                channel
                            )
                        }
                    }

                }
            }
        }

    }

    /*
     * 　　* 列表item向ItemDragHelperCallback效果一样跟随移动
     * 　　* @param currentView
     * 　　* @param targetX
     * 　　* @param targetY
     * 　　
     */
    private fun startAnimation(currentView: View, targetX: Int, targetY: Int) {
        // The copy is added to the RecyclerView's parent so it can pass over other rows; the real
        // cell stays invisible until the animation ends, then the copy is removed and the cell
        // shown again.
        val parent = mRecyclerView!!.parent as ViewGroup
        val mirrorView = addMirrorView(parent, currentView)
        // The offsets are the distances from the cell's current left and top to the target point.
        val translateAnimator = getTranslateAnimator((targetX - currentView.left).toFloat(),
            (targetY - currentView.top).toFloat())
        currentView.visibility = View.INVISIBLE
        mirrorView.startAnimation(translateAnimator)
        translateAnimator.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                parent.removeView(mirrorView)
                if (currentView.visibility == View.INVISIBLE) {
                    currentView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /*
     * 　　* 向视图添加一个mirror类型镜像
     * 　　* @param parent
     * 　　* @param view view 　　
     * @return
     */
    private fun addMirrorView(parent: ViewGroup, view: View): ImageView {
        // The cache is destroyed first so the snapshot reflects the cell's current drawing, and
        // the bitmap is created before the cache is disabled again.
        view.destroyDrawingCache()
        view.isDrawingCacheEnabled = true
        val mirrorView = ImageView(view.context)
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        mirrorView.setImageBitmap(bitmap)
        view.isDrawingCacheEnabled = false
        val locations = IntArray(2)
        view.getLocationOnScreen(locations)
        val loc = IntArray(2)
        mRecyclerView!!.getLocationOnScreen(loc) //这里需要减去RcyclerView自身的顶部高度
        val params = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        // The left margin is the cell's screen x; the top margin is its screen y minus the
        // RecyclerView's screen y, which places the copy over the cell within the parent.
        params.setMargins(locations[0], locations[1] - loc[1], 0, 0)
        parent.addView(mirrorView, params)
        return mirrorView
    }

    /*
     * 　　* 获取位移动画
     * 　　* @param targetX
     * 　　* @param targetY
     * 　　* @return　　
     */
    private fun getTranslateAnimator(targetX: Float, targetY: Float): TranslateAnimation {
        // Starts at zero offset and ends at the absolute pixel deltas given.
        val translateAnimation: TranslateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0f,
            Animation.ABSOLUTE,
            targetX,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.ABSOLUTE,
            targetY)
        translateAnimation.duration = ANIM_TIME.toLong()
        // fillAfter keeps the copy at the target after it finishes, until onAnimationEnd removes
        // it.
        translateAnimation.fillAfter = true
        return translateAnimation
    }

    /*
     * 　　* 切换为编辑模式
     * 　　* @param isEdit　　
     */
    private fun startEditMode(isEdit: Boolean) {
        // Only attached children are updated here; cells bound later read mIsEdit in convert.
        mIsEdit = isEdit
        val visibleChildCount = mRecyclerView!!.childCount
        for (i in 0 until visibleChildCount) {
            val itemView = mRecyclerView!!.getChildAt(i)
            val iv_delete = itemView.findViewById<ImageView>(R.id.ivDelete)
            if (iv_delete != null) {
                // The tag is set to true only when a my-channel cell is bound, so other cells read
                // null and default to false.
                val editable = iv_delete.tag as Boolean? ?: false
                // A child with no adapter position gives a negative index, which getOrNull maps to
                // null, and the icon is then hidden.
                val item = data.getOrNull(mRecyclerView!!.getChildAdapterPosition(itemView) - headerLayoutCount)
                iv_delete.visibility = if (editable && isEdit && item != null && item.catalogId != "LOCAL_00000" && item.catalogId != "LOCAL_00001" && item.catalogName != ("首页") && item.catalogName != ("关注")) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
