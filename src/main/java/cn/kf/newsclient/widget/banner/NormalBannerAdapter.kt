/*
 * Binds NewsBean items to item_banner_normal_column cards in a banner, each with an image, a title
 * and a friendly publish time. onCreateHolder inflates the card and ImageHolder caches its views.
 * onBindView fills them per position.
 */
package cn.kf.newsclient.widget.banner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.kf.newsclient.R
import cn.kf.newsclient.entity.NewsBean
import cn.kf.newsclient.util.TimeUtils
import cn.kf.newsclient.util.ext.load

import com.youth.banner.adapter.BannerAdapter

class NormalBannerAdapter(imageUrls: MutableList<NewsBean>) : BannerAdapter<NewsBean, NormalBannerAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // The non-null assertion throws if parent is null; the view is not attached here because
        // RecyclerView adds it when it lays out the item.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_banner_normal_column, parent, false)
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder?, data: NewsBean, position: Int, size: Int){
        holder?.let {
            // load gets no placeholder argument here, unlike HomeBannerAdapter.
            it.imageView.load(data.logoFile)
            it.txtTitle.text = data.title
            // publishDate falls back to an empty string before parsing, and orEmpty keeps the time
            // text a non-null String if formatting yields null.
            it.txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(data.publishDate ?: "")).orEmpty()
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.image)
        var txtTitle: TextView = view.findViewById(R.id.txtTitle)
        var txtTime: TextView = view.findViewById(R.id.txtTime)
    }
}
