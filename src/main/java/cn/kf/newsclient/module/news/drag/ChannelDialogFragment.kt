/*
 * Shows a full-screen dialog for arranging channels in a four-column grid. The grid is built from
 * a my-channels header, the selected channels passed in through newInstance, a more-channels
 * header, and every stored channel not already selected. Drags are started through an
 * ItemTouchHelper and reported back here by the adapter. Each move is applied to mDatas, mirrored
 * to the adapter, and forwarded to the OnChannelListener with grid positions converted to list
 * indexes. If no listener has been set, moves are only applied locally.
 */
package cn.kf.newsclient.module.news.drag

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.news.adapter.ChannelAdapter
import cn.kf.newsclient.util.SPUtils

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.onClick
import com.fenvoza.zvmodule.ext.tint
import com.fenvoza.zvmodule.util.LogUtils

import kotlinx.android.synthetic.main.fragment_channel.view.*

import java.io.Serializable

/**
 * 频道管理dialogFragment
 */
class ChannelDialogFragment : DialogFragment(), OnChannelDragListener {
    /**
     * Backing list shared with the adapter; index 0 starts as the my-channels header, so grid
     * positions are one higher than my-channel indexes.
     */
    private val mDatas = ArrayList<ChannelBean>()
    private var mAdapter: ChannelAdapter? = null
    private var mOnChannelListener: OnChannelListener? = null
    private var mHelper: ItemTouchHelper? = null
    fun setOnChannelListener(onChannelListener: OnChannelListener) {
        mOnChannelListener = onChannelListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            window!!.setWindowAnimations(R.style.dialogFragmentSlideAnim)
        }
        return inflater.inflate(R.layout.fragment_channel, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).statusBarView(requireView().statusBar).statusBarDarkFont(true, .2f)
            .init()
        requireView().ivBack.setImageDrawable(tint(R.mipmap.ic_detail_close, R.color.color_262626))
        processLogic()
        addListener()
    }

    private fun setDataType(datas: List<ChannelBean>, type: Int) {
        for (i in datas.indices) {
            datas[i].iType = type
        }
    }

    /**
     * 处理逻辑
     */
    private fun processLogic() {
        requireView().tvTitle.text = "频道管理"
        requireView().txtRight.setText("编辑")
        mDatas.add(ChannelBean("我的频道", "", ChannelBean.TYPE_MY))
        val bundle = arguments
        // Requires the arguments set by newInstance; without them the !! throws.
        val selected = bundle!!.getSerializable(DATA_SELECTED) as ArrayList<ChannelBean>
        val allDatas = Gson().fromJson<ArrayList<ChannelBean>>(
            SPUtils.getAllChannels(),
            object : TypeToken<List<ChannelBean?>?>() {}.type
        )
        LogUtils.e("" + allDatas.size)
        for (i in selected.indices) {
            // Walks allDatas backwards so removeAt does not shift entries not yet checked, and
            // drops every entry sharing a catalogName with a selected channel. For example, 3
            // selected out of 10 stored channels gives 1 + 3 + 1 + 7 = 12 grid items.
            for (j in allDatas.indices.reversed()) {
                if (selected[i].catalogName == allDatas[j].catalogName) {
                    allDatas.removeAt(j)
                }
            }
        }
        LogUtils.e("" + allDatas.size)
        setDataType(selected, ChannelBean.TYPE_MY_CHANNEL)
        setDataType(allDatas, ChannelBean.TYPE_OTHER_CHANNEL)
        mDatas.addAll(selected)
        mDatas.add(ChannelBean("更多频道", "", ChannelBean.TYPE_OTHER))
        mDatas.addAll(allDatas)


        mAdapter = ChannelAdapter(mDatas)
        val layoutManager = GridLayoutManager(activity, 4)
        requireView().recyclerView.adapter = mAdapter
        requireView().recyclerView.layoutManager = layoutManager
        // Channel cells take one of four columns; any other view type, such as the headers, spans
        // the full row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = mAdapter!!.getItemViewType(position)
                return if (viewType == ChannelBean.TYPE_MY_CHANNEL || viewType == ChannelBean.TYPE_OTHER_CHANNEL) {
                    1
                } else 4
            }
        }
        val callback = ItemDragHelperCallBack(this)
        mHelper = ItemTouchHelper(callback)
        mAdapter!!.setOnChannelDragListener(this)
        mHelper!!.attachToRecyclerView(requireView().recyclerView)
    }

    fun addListener() {
        onClick(requireView().llLeftBack) {
            dismiss()
        }

    }

    private var mOnDismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Runs the base dismissal, then forwards to the listener set through setOnDismissListener, if
     * any.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mOnDismissListener != null) {
            mOnDismissListener!!.onDismiss(dialog)
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        mOnDismissListener = onDismissListener
    }

    override fun onStarDrag(baseViewHolder: BaseViewHolder) {
        mHelper!!.startDrag(baseViewHolder)
    }

    /**
     * 移动
     * @param starPos
     * @param endPos
     */
    override fun onItemMove(starPos: Int, endPos: Int) {
        // Converts the target grid position to a my-channel index by removing the header, so a
        // target of 1 becomes 0 and the move is dropped. Moving from 3 to 5 sends (2, 4) to the
        // listener and moves mDatas entry 3 to index 5.
        var endPos = endPos
        endPos--
        if (endPos == 0) {
            return
        }
        mOnChannelListener?.onItemMove(starPos - 1, endPos)
        onMove(starPos, endPos + 1)
    }

    private fun onMove(starPos: Int, endPos: Int) {
        if (endPos == 1 || endPos == 2) {
            return
        }
        val starBean = mDatas[starPos]
        mDatas.removeAt(starPos)
        mDatas.add(endPos, starBean)
        mAdapter!!.notifyItemMoved(starPos, endPos)
    }

    /**
     * 移到我的频道
     * @param starPos
     * @param endPos
     * @param channelBean
     */
    override fun onMoveToMyChannel(starPos: Int, endPos: Int, channelBean: ChannelBean) {
        onMove(starPos, endPos)
        // Converts positions to list indexes: the start drops the header and the count from
        // getMyChannelSize, and the end drops the header.
        mOnChannelListener?.onMoveToMyChannel(
            starPos - 1 - mAdapter!!.getMyChannelSize(),
            endPos - 1,
            channelBean
        )
        // Any move into my channels switches the right-hand button text to the save label.
        if (requireView().txtRight.text != "保存") {
            requireView().txtRight.setText("保存")
        }

    }

    /**
     * 移到其他频道
     * @param starPos
     * @param endPos
     */
    override fun onMoveToOtherChannel(starPos: Int, endPos: Int) {
        onMove(starPos, endPos)
        // The end index drops both headers and the count from getMyChannelSize.
        mOnChannelListener?.onMoveToOtherChannel(
            starPos - 1,
            endPos - 2 - mAdapter!!.getMyChannelSize()
        )
    }

    companion object {
        const val DATA_SELECTED = "dataSelected"
        /**
         * The list is cast to Serializable, so it must be a serializable list type such as
         * ArrayList, or the cast fails at runtime.
         */
        fun newInstance(selectedDatas: List<ChannelBean>): ChannelDialogFragment {
            val dialogFragment = ChannelDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable(DATA_SELECTED, selectedDatas as Serializable)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
