/*
 * Shows a banner made only of images: each NewsBean becomes an item_policy_banner view whose
 * ImageView is filled from the item's path. onCreateHolder inflates the view and ImageHolder
 * caches the single ImageView.
 */
package cn.kf.newsclient.widget.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.ext.loadCenterCrop

import com.youth.banner.adapter.BannerAdapter

class PolicyBannerAdapter(imageUrls: MutableList<NewsBean>) : BannerAdapter<NewsBean, PolicyBannerAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // parent!! fails fast on a null parent.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_policy_banner, parent, false)
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder?, data: NewsBean, position: Int, size: Int){
        holder?.let {
            // Reads data.path, not logoFile as the other banner adapters do, and loads it
            // center-cropped; no title or time is shown.
            it.imageView.loadCenterCrop(data.path)
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.image)
    }
}
