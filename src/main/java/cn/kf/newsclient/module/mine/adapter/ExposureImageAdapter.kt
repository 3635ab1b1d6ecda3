/*
 * Binds each SimpleImageBean to a single image tile, loaded with a placeholder, and opens the
 * image preview on tap. The preview gets the tapped path together with every path in the adapter's
 * current data, gathered by getPics, so the user can page through the whole set.
 */
package cn.kf.newsclient.module.mine.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleImageBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.loadWithHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.fenvoza.zvmodule.ext.click

/**
 * <pre>
 *     desc   : 曝光台、热点互动提交图片展示适配器
 * </pre>
 */
class ExposureImageAdapter(data: MutableList<SimpleImageBean>) :
    BaseQuickAdapter<SimpleImageBean,
            BaseViewHolder>(R.layout.item_single_image, data) {

    override fun convert(holder: BaseViewHolder, item: SimpleImageBean) {
        holder.itemView.apply {
            findViewById<ShapeableImageView>(R.id.fiv)
                .loadWithHolder(item.imagepath, R.drawable.ico_rect_pic_placeholder)
            findViewById<ShapeableImageView>(R.id.fiv).click {
                NewsJumpUtil.toImagePreview(context, item.imagepath, getPics())
            }
        }
    }

    /**
     * Builds the path list at click time rather than bind time, so images added or removed after
     * binding are included; the order follows the data list.
     */
    fun getPics(): ArrayList<String> {
        val list = ArrayList<String>()
        data.forEach {
            list.add(it.imagepath)
        }
        return list
    }
}
