/*
 * Extension functions that start Glide loads into an ImageView with fixed mixes of placeholder,
 * cache, scaling and corner options, plus downPic, which fetches a source as a File for a
 * callback. Each loader uses the view's own context and ends in into(this), so a new call on the
 * same view replaces any request still running there. None returns the request or reports failure
 * to its caller.
 */
package cn.kf.newsclient.util.ext

import android.content.Context
import android.widget.ImageView
import cn.kf.newsclient.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Glide 加载圆形图
 */
fun ImageView.loadCircle(url: Any) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * Glide 加载 不缓存
 */
fun ImageView.loadCircleNoCache(url: Any) {
    // Skipping both disk and memory cache forces a fresh fetch on every call, so a changed image
    // at the same url is shown.
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * Glide 加载 不缓存
 */
fun ImageView.loadCircleNoCache(url: Any, placeHolder: Int) {
    // Like the call above but with a loading placeholder; no error image is set.
    Glide.with(context)
        .load(url)
        .placeholder(placeHolder)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * Glide 加载 占位图
 */
fun ImageView.loadCircleWithHolder(url: Any, placeHolder: Int) {
    // The same drawable serves as placeholder and error image, so a failed load looks like one
    // still in progress.
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .apply(RequestOptions().centerCrop().circleCrop())
        .into(this)
}

/**
 * Glide 加载 gif、静态图
 */
fun ImageView.load(url: Any) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .into(this)
}

/**
 * Glide 加载 不缓存
 */
fun ImageView.loadWithoutCache(url: Any) {
    Glide.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .into(this)
}

/**
 * Glide 加载 gif、静态图 自带占位
 */
fun ImageView.loadWithHolder(url: Any, placeHolder: Int) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(placeHolder)
        .error(placeHolder)
        .into(this)
}

/**
 * Glide 加载 获取bitmap带模糊度
 */
fun ImageView.loadBeBitmapWithBlur(url: Any) {
    // optionalTransform applies the blur only to decoded types it supports instead of failing the
    // load; radius 10 with sampling 1 blurs at full size.
    Glide.with(context)
        .asBitmap()
        .load(url)
        .apply(RequestOptions().optionalTransform(BlurTransformation(10, 1)))
        .into(this)
}

/**
 * Glide 加载 获取bitmap
 */
fun ImageView.loadBeBitmap(url: Any) {
    Glide.with(context)
        .asBitmap()
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
        .load(url)
        .into(this)
}

/**
 * Glide 加载 fitCenter（空白径向居中铺满）
 */
fun ImageView.loadFitTop(url: Any) {
    // fitCenter scales the whole image inside the view at its own aspect ratio, so empty bands can
    // remain along one axis.
    Glide.with(context)
        .load(url)
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
        .dontAnimate()
        .fitCenter()
        .into(this)
}

fun ImageView.loadCenterCrop(url: Any) {
    // centerCrop fills the view and trims what overflows, where loadFitCenter would leave empty
    // space instead.
    Glide.with(context)
        .load(url)
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
        .dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(this)
}

/**
 * Glide 加载 fitCenter（空白径向居中铺满）
 */
fun ImageView.loadFitCenter(url: Any) {
    Glide.with(context)
        .load(url)
        .dontAnimate()
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
        .apply(RequestOptions().fitCenter())
        .into(this)
}

/**
 * Glide 加载圆角图（centerCrop 后圆角）
 */
fun ImageView.loadSetRound(url: Any, radius: Int) {
    // CenterCrop runs before RoundedCorners: cropping first makes the rounding land on the view's
    // visible corners, while the reverse order would crop the rounded corners away.
    val options = RequestOptions()
        .transform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
    Glide.with(context)
        .load(url)
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
        .dontAnimate()
        .apply(options)
        .into(this)
}

/**
 * Glide 加载圆角图，圆角位置由 type 指定
 */
fun ImageView.loadSetRoundType(url: Any, radius: Int, type: RoundedCornersTransformation.CornerType) {
    // Margin 0 keeps the rounding at the bitmap edge, and type picks which corners get the radius.
    Glide.with(context)
        .load(url)
        .placeholder(R.drawable.ico_rect_pic_placeholder)
        .error(R.drawable.ico_rect_pic_placeholder)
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

/**
 * Glide 下载并回传文件
 */
fun downPic(context: Context, url: Any, copy: (File) -> Unit) {
    // asFile yields a File for the source rather than a decoded image, and that file may sit in
    // Glide's disk cache.
    Glide.with(context)
        .asFile()
        .load(url)
        .into(object : SimpleTarget<File>() {
            // Only success is handled; with no onLoadFailed override, a failed download never
            // calls copy.
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                copy(resource)
            }
        })
}
