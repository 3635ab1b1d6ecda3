/*
 * Shows submitted exposure entries, each with a title, a time and its attached images. The images
 * field of NewsBean holds a JSON array that Gson parses into SimpleImageBean objects. The first
 * image becomes a center-cropped cover, and tapping it opens the preview with all parsed paths.
 * The same JSON is parsed again to fill a three-column grid driven by ExposureImageAdapter.
 */
package cn.kf.newsclient.module.mine.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.entity.SimpleImageBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.loadCenterCrop
import cn.kf.newsclient.widget.FullyGridLayoutManager
import cn.kf.newsclient.widget.RoundedImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.visible
import me.shouheng.utils.ktx.onDebouncedClick

/**
 * <pre>
 *     desc   : 曝光提交详细信息列表展示
 * </pre>
 */
class ExposureListAdapter :
    BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_exposure_info) {

    override fun convert(holder: BaseViewHolder, item: NewsBean) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.txtTitle).text = item.title
            findViewById<TextView>(R.id.txtReplyTime).text = item.time

            // Null or empty JSON text hides both the cover and the grid, so nothing is parsed for
            // entries without images.
            if (item.images.isNullOrEmpty()) {
                findViewById<RecyclerView>(R.id.recyclePic).gone()
                findViewById<RoundedImageView>(R.id.ivCover).gone()
            } else {
                // The safe call skips this whole block when the layout has no ivCover view.
                findViewById<RoundedImageView>(R.id.ivCover)?.apply {
                    val list: ArrayList<SimpleImageBean> =
                        Gson().fromJson(item.images, object : TypeToken<ArrayList<SimpleImageBean>>() {
                        }.type)
                    // The click handler captures this row's parsed list, so a recycled view
                    // previews the images of the item it was most recently bound to.
                    this.onDebouncedClick {
                        NewsJumpUtil.toImagePreview(holder.itemView.context, list[0].imagepath, getPics(list))
                    }
                    // An empty JSON array hides the cover instead of loading an image.
                    if (list.size > 0) {
                        visible()
                        loadCenterCrop(list[0].imagepath)
                    } else {
                        gone()
                    }
                }

                findViewById<RecyclerView>(R.id.recyclePic).gone()
                findViewById<RecyclerView>(R.id.recyclePic)?.apply {
                    val list: ArrayList<SimpleImageBean> =
                        Gson().fromJson(item.images, object : TypeToken<ArrayList<SimpleImageBean>>() {
                        }.type)
                    // A new grid layout manager with 3 spans replaces the old one on every bind.
                    layoutManager = FullyGridLayoutManager(holder.itemView.context, 3, RecyclerView.VERTICAL, false)
                    // Recycled rows keep their decorations, so this count check stops the 8dp
                    // spacing from being added again on each bind and stacking up.
                    if (itemDecorationCount == 0) {
                        addItemDecoration(
                            GridSpacingItemDecoration(
                                3,
                                ScreenUtils.dip2px(holder.itemView.context, 8f),
                                false
                            )
                        )
                    }
                    // A fresh ExposureImageAdapter is created on each bind around this item's own
                    // list.
                    adapter = ExposureImageAdapter(list)
                }
            }
        }
    }

    /**
     * Maps the beans to their paths in the same order; for example, three beans give a three-entry
     * list whose index 0 is the cover image.
     */
    fun getPics(data: List<SimpleImageBean>): ArrayList<String> {
        val list = ArrayList<String>()
        data.forEach {
            list.add(it.imagepath)
        }
        return list
    }
}
