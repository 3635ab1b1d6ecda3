/*
 * Extension functions that start asynchronous Glide image loads into an ImageView on the view's
 * own context. They differ only in the options they chain: a drawable id reused as placeholder and
 * error image, center-crop, fit-center or circle crops, rounded-corner or blur transformations,
 * bitmap decoding, or skipping both caches. downPic instead fetches the source as a File and
 * passes it to a callback.
 */
package com.fenvoza.zvmodule.ext

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvoza.zvmodule.util.LogUtils
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Des 图片加载的一些扩展
 */
fun ImageView.loadCircle(url: Any) {
    //option设置圆形
    Glide.with(context).load(url).dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * The same drawable id serves as placeholder and error image, so a failed load looks the same as
 * one still in progress.
 */
fun ImageView.loadCircleWithHolder(url: Any, placeHolder: Int) {
    //option设置圆形
    Glide.with(context).load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * dontAnimate drops Glide's default cross-fade, so the image appears as soon as it is ready.
 */
fun ImageView.load(url: Any) {
    Glide.with(context).load(url).dontAnimate().into(this)
}

/**
 * With both the disk cache and the memory cache turned off, each call fetches and decodes the
 * source again, so changed content behind the same url is shown.
 */
fun ImageView.loadWithoutCache(url: Any) {
    Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        .dontAnimate().into(this)
}

fun ImageView.loadWithHolder(url: Any, placeHolder: Int) {
    Glide.with(context).load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .into(this)
}

/**
 * optionalTransform skips the blur for resource types it cannot apply to, instead of failing the
 * load.
 */
fun ImageView.loadBeBitmapWithBlur(url: Any) {
    Glide.with(context)
        .asBitmap()
        .load(url)
        .apply(RequestOptions().optionalTransform(BlurTransformation(10, 1)))
        .into(this)
}

/**
 * 加载图片到bitmap
 */
fun ImageView.loadBeBitmapWithHolder(url: Any, holder: Int) {
    // asBitmap decodes a single still image, so an animated source shows only its first frame.
    Glide.with(context)
        .asBitmap()
        .placeholder(holder)
        .error(holder)
        .load(url)
        .into(this)
}

fun ImageView.loadCenterCropWithHolder(url: Any, holder: Int) {
    Glide.with(context).load(url).placeholder(holder).error(holder)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())

        .into(this)
}

fun ImageView.loadFitCenterWithHolder(url: Any, holder: Int) {
    Glide.with(context).load(url).dontAnimate()
        .placeholder(holder).error(holder)
        .apply(RequestOptions().fitCenter())
        .into(this)
}

/**
 * The margin is 0 and the corner type is ALL, so all four corners are rounded by radius.
 */
fun ImageView.loadSetRoundWithHolder(url: Any, radius: Int, holder: Int) {
    Glide.with(context).load(url)
        .placeholder(holder)
        .error(holder)
        .dontAnimate()
        .apply(
            RequestOptions().optionalTransform(
                RoundedCornersTransformation(
                    radius, 0,
                    RoundedCornersTransformation.CornerType.ALL
                )
            )
        )
        .into(this)
}

fun ImageView.loadSetRoundTypeWithHolder(
    url: Any,
    radius: Int,
    type: RoundedCornersTransformation.CornerType,
    holder: Int
) {
    Glide.with(context).load(url)
        .placeholder(holder)
        .error(holder)
        .dontAnimate()
        .apply(
            RequestOptions().optionalTransform(
                RoundedCornersTransformation(
                    radius, 0, type
                )
            )
        )
        .into(this)
}

//下载图片
fun downPic(context: Context, url: Any, copy: (File) -> Unit) {
    // asFile reports the file Glide keeps in its disk cache, and copy runs only on success, never
    // on failure.
    Glide.with(context)
        .asFile().load(url)
        .into(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                LogUtils.e(resource.absolutePath)
                copy.invoke(resource)
            }
        })
}
