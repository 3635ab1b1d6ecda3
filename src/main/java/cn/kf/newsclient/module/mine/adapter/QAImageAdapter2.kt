/*
 * Shows Q&A images with rounded corners, loading each one as a bitmap through Glide and resizing
 * the view to the screen width minus 32dp while keeping the image's aspect ratio. A tag on the row
 * records which path it is bound to, so a late load meant for a recycled row is dropped. Tapping
 * an image opens the preview with the paths of all items.
 */
package cn.kf.newsclient.module.mine.adapter

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.SimpleQAImageBean
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.widget.RoundedImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib_base.ext.dp
import com.fenvoza.zvmodule.ext.click

class QAImageAdapter2(data: MutableList<SimpleQAImageBean>) : BaseQuickAdapter<SimpleQAImageBean,
    BaseViewHolder>(R.layout.item_single_image2, data) {

    override fun convert(holder: BaseViewHolder, item: SimpleQAImageBean) {
        with(holder.itemView) {
            // The tag is set before the load starts; when a holder is reused it gets the new path
            // here, so an older pending callback sees a mismatch.
            holder.itemView.setTag(R.id.fiv, item.pulishPath)
            Glide.with(this.context).asBitmap().load(item.pulishPath).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Ignores a bitmap whose path no longer matches the path this row is now
                    // showing.
                    if (holder.itemView.getTag(R.id.fiv) != item.pulishPath) return
                    findViewById<RoundedImageView>(R.id.fiv).setImageBitmap(resource)
                    val w = resource.width
                    val h = resource.height
                    val dm = context.resources.displayMetrics
                    val screenWidth = dm.widthPixels
                    val screenHeight = dm.heightPixels

                    //屏幕宽度减去 32dp 边距，高度按图片比例缩放
                    val newWidth = context.resources.displayMetrics.widthPixels.toFloat() - 32.dp
                    val params = findViewById<RoundedImageView>(R.id.fiv).layoutParams
                    // Height follows the bitmap's ratio: a newWidth of 1000 px with a 2000x1000
                    // bitmap gives 500 px.
                    val newHeight = (newWidth * h) / w
                    params.width = newWidth.toInt()
                    params.height = newHeight.toInt()
                    findViewById<RoundedImageView>(R.id.fiv).layoutParams = params
                    findViewById<RoundedImageView>(R.id.fiv).setImageBitmap(resource)
                }
            })

            // The corner radius is set on every bind, whether or not the image has loaded yet.
            findViewById<RoundedImageView>(R.id.fiv).setCornerRadius(4.dp)  //圆角矩形
            findViewById<RoundedImageView>(R.id.fiv).click {
                NewsJumpUtil.toImagePreview(context, item.pulishPath, getPics())
            }
        }
    }

    /**
     * Collects pulishPath from every item in data order, in the same way as QAImageAdapter, and
     * the preview uses these paths as its gallery.
     */
    fun getPics(): ArrayList<String> {
        val pics = arrayListOf<String>()
        for (picture in data) {
            pics.add(picture.pulishPath)
        }
        return pics
    }
}
