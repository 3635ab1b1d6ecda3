/*
 * Shows Q&A images in a list, one per row, with a rectangle placeholder passed to the loader.
 * Tapping an image opens a preview at that image's path, along with the paths of every item in the
 * list so the viewer can page through them.
 */
package cn.kf.newsclient.module.mine.adapter

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleQAImageBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.loadWithHolder

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.fenvoza.zvmodule.ext.click

class QAImageAdapter(data: MutableList<SimpleQAImageBean>) : BaseQuickAdapter<SimpleQAImageBean,
    BaseViewHolder>(R.layout.item_single_image, data) {

    override fun convert(holder: BaseViewHolder, item: SimpleQAImageBean) {
        with(holder.itemView) {
            findViewById<ShapeableImageView>(R.id.fiv).loadWithHolder(item.pulishPath, R.drawable.ico_rect_pic_placeholder)
            findViewById<ShapeableImageView>(R.id.fiv).click {
                NewsJumpUtil.toImagePreview(context, item.pulishPath, getPics())
            }
        }
    }

    /**
     * Collects pulishPath from each item in data order and builds a fresh list on every call;
     * empty data gives an empty list.
     */
    fun getPics(): ArrayList<String> {
        val pics = arrayListOf<String>()
        for (picture in data) {
            pics.add(picture.pulishPath)
        }
        return pics
    }
}
