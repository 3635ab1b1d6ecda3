/*
 * Factory and view-holder helpers for list adapters: getAdapter passes a layout id, binding lambda
 * and data list straight to Adapter, and goneIf switches one child view of a row between gone and
 * visible.
 */
package cn.kf.newsclient.util.ext

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.Pair

inline fun <ITEM> getAdapter(
    itemLayout: Int,
    noinline converter: (BaseViewHolder, ITEM) -> Unit,
    data: MutableList<ITEM>
): Adapter<ITEM> {
    return Adapter(itemLayout, converter, data)
}


fun BaseViewHolder.goneIf(id: Int, goneIf: Boolean) {
    // Uses GONE rather than INVISIBLE, so a hidden child also gives up its space in the row; false
    // restores VISIBLE.
    this.getView<View>(id).visibility = if (goneIf) View.GONE else View.VISIBLE
}

/**
 * 多布局(MultiItemEntity)Adapter构造函数
 *
 * @param converters 布局和数据转换的Map，key为[MultiItemEntity]中约定的itemType, value为Pair(布局id, 数据转换lambda)
 * @param data       数据列表
 */
inline fun <ITEM : MultiItemEntity> getMultiItemAdapter(
    converters: Map<@kotlin.ParameterName(name = "itemType") Int, Pair<@kotlin.ParameterName(name = "layoutResId") Int, @kotlin.ParameterName(
        name = "convert"
    ) (BaseViewHolder, ITEM) -> Unit>>,
    data: MutableList<ITEM>
): MultiItemAdapter<ITEM> =
    MultiItemAdapter(converters, data)
