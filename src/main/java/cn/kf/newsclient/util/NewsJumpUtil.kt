/*
 * Routes a news item to the screen that shows it, picking the screen from a content-type string
 * and passing the JSON link and other fields as intent extras. jumpTo does all the routing. It
 * rejects an empty type or link with a toast, starts a dedicated activity for each known type, and
 * sends any other type to LinkActivity as a web page. That web page opens only if url or jsonLink
 * contains "http". webJump and toJumpAppInner both lead into jumpTo, and the object holds no
 * state.
 */
package cn.kf.newsclient.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.kf.newsclient.entity.ChannelBean
import cn.kf.newsclient.module.news.activity.ArticleDetailActivity
import cn.kf.newsclient.module.news.activity.ArticleListActivity
import cn.kf.newsclient.module.news.activity.AudioDetailActivity
import cn.kf.newsclient.module.news.activity.AudioGroupDetailActivity
import cn.kf.newsclient.module.news.activity.ImageViewPagerActivity
import cn.kf.newsclient.module.news.activity.ImagesDetailActivity
import cn.kf.newsclient.module.news.activity.LinkActivity
import cn.kf.newsclient.module.news.activity.PlayingDetailActivity
import cn.kf.newsclient.module.topic.TopicActivity
import cn.kf.newsclient.module.topic.TopicListActivity
import cn.kf.newsclient.module.video.activity.VideoDetailActivity
import cn.kf.newsclient.module.video.activity.VideoGroupDetailActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenvoza.zvmodule.ext.toast

object NewsJumpUtil {


    //==========================WEB JUMP START========================
    fun webJump(ctx: Context, type: String, jsonLink: String, url: String = "") {
        // Passes no contributeUID, title, summary, logoFile or alias, so the targets get the
        // defaults: "0" for studioId and empty strings for the rest.
        jumpTo(ctx, type, jsonLink, url)
    }

    /**
     * Each matched branch returns after starting its activity, so only unmatched types reach the
     * web fallback at the end. contributeUID is sent as "studioId" only for Video, Image and
     * Article. title, summary and logoFile reach only LinkActivity, and alias reaches only
     * ArticleListActivity.
     */
    fun jumpTo(
        ctx: Context,
        type: String,
        jsonLink: String,
        url: String = "",
        contributeUID: String = "0",
        title: String? = "",
        summary: String? = "",
        logoFile: String? = "",
        alias: String? = ""
    ) {

        // Both checks run before the type dispatch, so every branch, including the web fallback,
        // needs a non-empty jsonLink even when url would be enough.
        if (type.isEmpty()) {
            "异常咨询类型!".toast()
            return
        }

        if (jsonLink.isEmpty()) {
            "异常数据!".toast()
            return
        }

        when (type) {

            "Catalog" -> {
                ctx.startActivity(
                    Intent(ctx, ArticleListActivity::class.java)
                        .putExtra("jsonLink", jsonLink)
                        .putExtra("alias", alias)
                )
                return
            }

            "Special" -> {
                if (!url.contains("http") && !jsonLink.contains("http")) {
                    "异常数据!".toast()
                    return
                }
                val intent = Intent(
                    ctx,
                    LinkActivity::class.java
                )
                intent.putExtra("link", if (url.isEmpty()) jsonLink else url)
                    .putExtra("title", title)
                    .putExtra("summary", summary)
                    .putExtra("logoFile", logoFile)
                ctx.startActivity(intent)
                return
            }

            "Interview" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        PlayingDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                )
                return
            }

            "Audio" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        AudioDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                )
                return
            }

            "Video" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        VideoDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                        .putExtra(
                            "studioId",
                            contributeUID
                        )
                )
                return
            }

            "Image" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        ImagesDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                        .putExtra("studioId", contributeUID)
                )
                return
            }

            "Article" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        ArticleDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                        .putExtra(
                            "studioId",
                            contributeUID
                        )
                )
                return
            }

            "AudioGroup" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        AudioGroupDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                )
                return
            }
            "VideoGroup" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        VideoGroupDetailActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                )
                return
            }
            "SubjectAPP" -> {
                ctx.startActivity(
                    Intent(
                        ctx,
                        TopicListActivity::class.java
                    ).putExtra("jsonLink", jsonLink)
                )
                return
            }
        }


        // Reached for "Link" and any type not listed above, with the same http check and
        // url-over-jsonLink choice as the Special branch.
        if (!url.contains("http") && !jsonLink.contains("http")) {
            "异常数据!".toast()
            return
        }
        val intent = Intent(
            ctx,
            LinkActivity::class.java
        )
        // A Context that is not an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK here.
        if(ctx !is Activity){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.putExtra("link", if (url.isEmpty()) jsonLink else url)
            .putExtra("title", title)
            .putExtra("summary", summary)
            .putExtra("logoFile", logoFile)
        ctx.startActivity(intent)
    }

    /**
     * position is the index of url in urls, and a duplicate url resolves to its first occurrence.
     * If url is not in the list, indexOf gives -1 and the viewer receives that.
     */
    fun toImagePreview(context: Context, url: String, urls: ArrayList<String>) {
        val intent = Intent(context, ImageViewPagerActivity::class.java)
        intent.putExtra("position", urls.indexOf(url))
        intent.putStringArrayListExtra("mImageUrls", urls)
        context.startActivity(intent)
    }

    //==========================WEB JUMP END========================

    fun getMSChannelInfo(): ChannelBean? {

        // Parses the saved channel list from SPUtils on each call. It returns the first
        // ChannelBean whose catalogName equals the fixed name, or null when none matches.
        val listChannels: List<ChannelBean> = Gson().fromJson(
            SPUtils.getAllChannels(), object : TypeToken<List<ChannelBean>>() {}.type
        )

        listChannels.forEach {
            if (it.catalogName == "民生") {
                return it
            }
        }

        return null
    }






    /**
     * 如果需要APP内部跳转
     */
    fun appInnerJump(url: String): Boolean {
        // A plain substring test, and toJumpAppInner repeats the same check.
        if (url.contains("blxjz/qk")) {
            return true
        }
        return false
    }

    /**
     * APP内部跳转
     */
    fun toJumpAppInner(ctx:Context,jsonLink:String,url:String){
        if (url.contains("blxjz/qk")) {
            // Inserts "json/" before the matched path, so ".../blxjz/qk/1" becomes
            // ".../json/blxjz/qk/1", and replace changes every occurrence. The rewritten address
            // goes as jsonLink and the untouched url as link.
            val newUrl = url.replace("blxjz/qk","json/blxjz/qk")
            val args = Intent(ctx, TopicActivity::class.java)
            args.putExtra("jsonLink", newUrl)
            args.putExtra("link",url)
            ctx.startActivity(args)
        }else{
            // "Link" is not a case in jumpTo's when, so this lands in its web fallback.
            webJump(ctx, "Link", jsonLink,url)
        }
    }

}
