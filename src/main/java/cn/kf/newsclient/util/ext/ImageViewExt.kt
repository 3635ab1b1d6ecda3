/*
 * Extension functions on ImageView that build Glide requests for a URL or other model, with
 * placeholders, error images, scaling, circle or rounded-corner transformations and optional
 * callbacks. The general load function builds its RequestOptions, picks a transformation,
 * configures a request builder step by step, then either binds the result to the view or only
 * submits it. The loadDefault overloads forward to it with center crop off by default. The
 * remaining helpers each issue a fixed Glide chain with animation disabled.
 */
package cn.kf.newsclient.util.ext

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import cn.kf.newsclient.R
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * Zero for roundRadius, targetWidth, targetHeight or thumbnailNum means that option is skipped,
 * and context, when given, replaces the view's own context for the Glide request.
 */
fun ImageView.load(
    url: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes error: Int = 0,
    isCircle: Boolean = false,
    isCenterCrop: Boolean = true,
    @Px roundRadius: Int = 0,
    isCrossFade: Boolean = false,
    isForceOriginalSize: Boolean = false,
    targetWidth: Int = 0,
    targetHeight: Int = 0,
    onlyLoadImage: Boolean = false,
    onImageLoad: ((Drawable) -> Unit)? = null,
    onImageFail: (() -> Unit)? = null,
    context: Context? = null,
    thumbnailNum: Float = 0f,
    onImageLoadRet: Boolean = true,
) {
    // PREFER_RGB_565 asks Glide to decode without alpha where it can, at two bytes per pixel
    // instead of four.
    val directOptions = RequestOptions()
        .placeholder(placeholder)
        .error(error)
        .format(DecodeFormat.PREFER_RGB_565)
    // This changes the view's own scaleType, which stays in effect after this request.
    if (isCenterCrop && scaleType != ImageView.ScaleType.CENTER_CROP) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    // A circle wins over a radius: isCircle=true with roundRadius=8 gives CircleCrop. FitCenter is
    // only used by the WebP transformation below.
    val transFormation = when {
        isCircle -> CircleCrop()
        roundRadius != 0 -> RoundedCorners(roundRadius)
        else -> FitCenter()
    }

    if (isForceOriginalSize) {
        directOptions.override(Target.SIZE_ORIGINAL)
    }
    // This runs after the original-size override, so explicit sizes win: isForceOriginalSize=true
    // with 200x100 decodes at 200x100. Both sizes must be non-zero; 200x0 sets no override.
    if (targetWidth != 0 && targetHeight != 0) {
        directOptions.override(targetWidth, targetHeight)
    }
    val ctx = context ?: this.context
    // Skip loading into a destroyed activity
    if (ctx is Activity) {
        if (ctx.isDestroyed) {
            return
        }
    }

    val builder = Glide.with(ctx)
        .load(url)
    if (isCrossFade) {
        builder.transition(DrawableTransitionOptions.withCrossFade())
    }

    // onImageFail is reached only through this listener, so it fires only when onImageLoad is also
    // given.
    if (onImageLoad != null) {
        builder.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                onImageFail?.invoke()
                // Returning false lets Glide go on and show the error drawable on the target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                onImageLoad.invoke(resource)
                // Returning true tells Glide the resource is handled, so Glide does not set it on
                // the target. With the default of true, the callback has to put the drawable on
                // the view itself.
                return onImageLoadRet
            }
        })
    }
    // This branch ignores isCircle: isCenterCrop=true, roundRadius=12 and isCircle=true give a
    // center-cropped image with rounded corners.
    if (isCenterCrop && roundRadius != 0) {
        builder.transform(CenterCrop(), RoundedCorners(roundRadius))
            .apply(directOptions)
    } else {
        // A circle or rounded corners cover static images too; the WebpDrawable transformation
        // covers WebP resources.
        if (isCircle || roundRadius != 0) {
            // optionalTransform skips resource types the transformation cannot handle instead of
            // failing the load.
            builder.optionalTransform(transFormation)
        }
        builder.optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transFormation))
            .apply(directOptions)
    }
    // The float is a size multiplier: 0.1f first shows a copy loaded at a tenth of the target
    // size.
    if (thumbnailNum != 0f) {
        builder.thumbnail(thumbnailNum)
    }
    // With onlyLoadImage the request is submitted without binding, so only the callbacks see it.
    if (!onlyLoadImage) {
        builder.into(this)
    } else {
        builder.submit()
    }
}

/**
 * The defaults differ from load in one way: isCenterCrop is false, so the view's scaleType is left
 * alone. There are no thumbnails, and the listener's onResourceReady returns true.
 */
fun ImageView.loadDefault(
    url: Any?,
    @DrawableRes placeholder: Int = 0,
    @DrawableRes error: Int = 0,
    isCircle: Boolean = false,
    isCenterCrop: Boolean = false,
    @Px roundRadius: Int = 0,
    isCrossFade: Boolean = false,
    isForceOriginalSize: Boolean = false,
    targetWidth: Int = 0,
    targetHeight: Int = 0,
    onlyLoadImage: Boolean = false,
    onImageLoad: ((Drawable) -> Unit)? = null,
    onImageFail: (() -> Unit)? = null,
    context: Context? = null
) {
    return this.load(
        url,
        placeholder,
        error,
        isCircle,
        isCenterCrop,
        roundRadius,
        isCrossFade,
        isForceOriginalSize,
        targetWidth,
        targetHeight,
        onlyLoadImage,
        onImageLoad,
        onImageFail,
        context,
    )
}

fun ImageView.loadDefault(
    url: Any?,
) {
    return this.loadDefault(url, placeholder = 0, error = 0)
}

fun ImageView.loadCircleV2(
    url: Any,
) {
    Glide.with(this.context).load(url).dontAnimate()
        .apply(RequestOptions().centerCrop().circleCrop()).into(this)
}

fun ImageView.loadCircleWithHolderV2(
    url: Any,
    placeHolder: Int,
) {
    // The same drawable serves as both placeholder and error image.
    Glide.with(this.context).load(url).dontAnimate().placeholder(placeHolder).error(placeHolder)
        .apply(RequestOptions().centerCrop().circleCrop()).into(this)
}

fun ImageView.loadV2(
    url: Any,
) {
    Glide.with(this.context).load(url).dontAnimate().into(this)
}

fun ImageView.loadCircleDefault(
    url: String,
    placeholder: Int = 0,
    error: Int = 0
) {
    // skipMemoryCache(false) keeps the memory cache in use.
    Glide.with(this.context).load(url).circleCrop().dontAnimate().placeholder(placeholder).skipMemoryCache(false)
        .dontAnimate()
        .error(error).into(this)
}

fun ImageView.loadWithoutCacheV2(
    url: Any,
) {
    // Neither the disk cache nor the memory cache is used, so every call fetches the model again.
    Glide.with(this.context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        .dontAnimate().into(this)
}

fun ImageView.loadWithHolderV2(
    url: Any,
    placeHolder: Int,
) {
    Glide.with(this.context).load(url).dontAnimate().placeholder(placeHolder).error(placeHolder).into(this)
}

fun ImageView.loadCenterCropWithHolder(
    url: Any,
    holder: Int,
) {
    Glide.with(this.context).load(url).placeholder(holder).error(holder).dontAnimate()
        .apply(RequestOptions().centerCrop())
        .into(this)
}

fun ImageView.loadSetRoundV2(
    url: Any,
    radius: Int,
) {
    // MultiTransformation applies its parts in order, so corners are rounded on the already
    // cropped frame.
    val options = RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
    Glide.with(this.context).load(url)
        .placeholder(R.drawable.picture_image_placeholder)
        .error(R.drawable.picture_image_placeholder).dontAnimate()
        .apply(options).into(this)
}

fun ImageView.loadCenterCrop(
    url: String,
) {
    Glide.with(this.context).load(url).placeholder(R.drawable.picture_image_placeholder)
        .error(R.drawable.picture_image_placeholder)
        .dontAnimate()
        .apply(RequestOptions().centerCrop()).into(this)
}

fun ImageView.loadFitTopV2(
    url: Any,
) {
    // fitCenter scales the image to fit inside the view without cropping.
    Glide.with(this.context).load(url).placeholder(R.drawable.picture_image_placeholder)
        .error(R.drawable.picture_image_placeholder)
        .dontAnimate().fitCenter()
        .into(this)
}
