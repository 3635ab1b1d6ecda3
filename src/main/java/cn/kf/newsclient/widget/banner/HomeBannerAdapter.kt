/*
 * Shows news items in a home-page banner carousel, each with a cover image, a title and a relative
 * publish time. onCreateHolder inflates item_home_banner and ImageHolder looks up its three child
 * views once per view. onBindView then fills those cached views from the NewsBean at each
 * position.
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

class HomeBannerAdapter(imageUrls: MutableList<NewsBean>) : BannerAdapter<NewsBean, HomeBannerAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // parent!! throws if the banner ever passes a null parent; attachToRoot is false because
        // the RecyclerView attaches item views itself.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_home_banner, parent, false)
        return ImageHolder(view)
    }

    override fun onBindView(holder: ImageHolder?, data: NewsBean, position: Int, size: Int){
        holder?.let {
            // Unlike NormalBannerAdapter, this passes ico_rect_pic_placeholder to load as a second
            // argument.
            it.imageView.load(data.logoFile, R.drawable.ico_rect_pic_placeholder)
            it.txtTitle.text = data.title
            // A null publishDate is parsed as an empty string, and a null result from
            // formatFriendly becomes an empty string before it reaches the TextView.
            it.txtTime.text = TimeUtils.formatFriendly(TimeUtils.StrDateToDate(data.publishDate ?: "")).orEmpty()
        }
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.image)
        var txtTitle: TextView = view.findViewById(R.id.txtTitle)
        var txtTime: TextView = view.findViewById(R.id.txtTime)
    }
}
