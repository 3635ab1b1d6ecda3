/*
 * Opens the PictureSelector gallery from an activity and defines dark, WeChat-like themes for the
 * picker and its crop screen. goSelectPicsForLeaderMsg sets up the whole picker in one builder
 * chain and starts it for a result. The two private builders each return a new, fully filled style
 * object made from colour and drawable resources.
 */
package cn.kf.newsclient.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import androidx.core.content.ContextCompat
import cn.kf.newsclient.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import me.shouheng.uix.common.utils.UView

/**
 * Starts the picker in the given mode with a fixed setup. Images and videos may be mixed, with up
 * to nine items of which at most one is a video, shown in four columns. The camera button and
 * preview are on, and cropping and GIFs are off. Images are compressed on a worker thread at
 * quality 80 unless they are under 100 KB. The chosen media come back to this activity's
 * onActivityResult under requestCode.
 */
fun Activity.goSelectPicsForLeaderMsg(
    requestCode: Int, // 请求码
    mode: Int = PictureMimeType.ofImage(), //相册模式，默认：图片
    maxSelectNum: Int = 1, // 图片最大选择数
    minSelectNum: Int = 1, // 图片最小选择数
    maxVideoSelectNum: Int = 1, // 视频最大选择数
    isEnableCrop: Boolean = false,// 是否裁剪
    aspectRatioX: Int = 0, // 裁剪X轴
    aspectRatioY: Int = 0, // 裁剪Y轴
    videoMaxSecond: Int = 1800, // 视频最大时长 秒
    recordVideoSecond: Int = 60 // 录制视频时长 秒
) =
    PictureSelector.create(this)
        .openGallery(mode)
        .imageEngine(GlideEngine.createGlideEngine())
        .theme(R.style.picture_default_style)
        .isWithVideoImage(true) //设置为图片和视频混选模式
        .maxSelectNum(9)
        .maxVideoSelectNum(1)
        .imageSpanCount(4)
        .isReturnEmpty(false)
        .loadCacheResourcesCallback(GlideCacheEngine.createCacheEngine())
        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //屏幕旋转方向
        .isOriginalImageControl(false)
        .selectionMode(PictureConfig.MULTIPLE) //单多选
        .isSingleDirectReturn(true)//单选并且是否等待选择后再返回(直接拍照返回数据时)
        .isPreviewImage(true)//是否预览图片
        .isCamera(true)//是否显示拍照按钮
        .isZoomAnim(true)//图片列表点击 是否有放大缩放效果,默认true
        .isEnableCrop(false)//是否裁剪
        .isCompress(true)//是否压缩
        .compressQuality(80)//压缩图片质量0-100之间
        .synOrAsy(true)//同步异步 true开启线程 false不开启线程
        .withAspectRatio(1, 1)//裁剪比例
        .isGif(false)//是否显示gif
        .isPreviewEggs(false)
        .minimumCompressSize(100) //小于多少kb的图片不压缩
        .forResult(requestCode)

/**
 * 微信主题
 */
private fun getWeChatStyle(ctx: Context): PictureParameterStyle {
    // 相册主题
    val mPictureParameterStyle = PictureParameterStyle()
    // 是否改变状态栏字体颜色(黑白切换)
    mPictureParameterStyle.isChangeStatusBarFontColor = false
    // 是否开启右下角已完成(0/9)风格
    mPictureParameterStyle.isOpenCompletedNumStyle = false
    // 是否开启类似QQ相册带数字选择风格
    mPictureParameterStyle.isOpenCheckNumStyle = true
    // 状态栏背景色
    mPictureParameterStyle.pictureStatusBarColor = Color.parseColor("#393a3e")
    // 相册列表标题栏背景色
    mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e")
    // 图片列表背景色
    mPictureParameterStyle.pictureContainerBackgroundColor = ContextCompat.getColor(ctx, R.color.black)

    // 相册列表标题栏右侧上拉箭头
    mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_wechat_up
    // 相册列表标题栏右侧下拉箭头
    mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_wechat_down
    // 相册文件夹列表选中圆点
    mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval
    // 相册返回箭头
    mPictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_close
    // 标题栏字体颜色
    mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(ctx, R.color.picture_color_white)
    // 相册右侧取消按钮字体颜色
    mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(ctx, R.color.picture_color_53575e)

    // 主题右侧按钮文字默认色值
    mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(ctx, R.color.picture_color_53575e)
    // 主题右侧按钮已选择勾选后文字色值
    mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(ctx, R.color.picture_color_white)
    // 主题右侧按钮 不可点击时的背景
    mPictureParameterStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg
    // 主题右侧按钮可点击时的背景
    mPictureParameterStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg

    // These drawables set the album list items, the numbered check box, the title background, the
    // choose check box and the back arrow, and the bottom bar is set to grey. They shape the
    // WeChat look beyond the base colours set above.
    mPictureParameterStyle.pictureAlbumStyle = R.drawable.picture_new_item_select_bg
    mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_wechat_num_selector
    mPictureParameterStyle.pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg
    mPictureParameterStyle.pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb
    mPictureParameterStyle.pictureWeChatLeftBackStyle = R.drawable.picture_icon_back
    mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(ctx, R.color.picture_color_grey)
    // 设置微信样式勾选数字和选中效果(开启mPictureParameterStyle.isOpenCheckNumStyle=true生效)
    mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval

    // 已完成或预览字体颜色
    mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(ctx, R.color.picture_color_white)
    // These are the disabled-state counterparts: grey preview text, and dark grey complete text
    // that matches the default right-button colour set above.
    mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(ctx, R.color.picture_color_9b)
    mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(ctx, R.color.picture_color_white)
    mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(ctx, R.color.picture_color_53575e)
    // 预览界面底部背景色
    mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(ctx, R.color.picture_color_half_grey)
    // 微信原图选择样式
    mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox
    // 微信原图字体颜色
    mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(ctx, R.color.white)

    // False keeps the delete control visible when media are previewed outside the picker.
    mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = false
    // 导航条背景色
    mPictureParameterStyle.pictureNavBarColor = Color.parseColor("#393a3e")
    // 标题栏高度
    mPictureParameterStyle.pictureTitleBarHeight = UView.dp2px(48F)
    // 标题栏箭头右内边距
    mPictureParameterStyle.pictureTitleRightArrowLeftPadding = UView.dp2px(3F)
    // Each call builds a new instance, so a caller can change its fields without affecting any
    // other screen.
    return mPictureParameterStyle
}

/**
 * 微信裁剪主题
 */
private fun getWeChatCropStyle(ctx: Context): PictureCropParameterStyle {
    // The crop screen takes positional colours: two app greys, the same #393a3e dark tone the
    // picker uses for its status and navigation bars, and white, followed by a boolean flag.
    return PictureCropParameterStyle(
        ContextCompat.getColor(ctx, R.color.app_color_grey),
        ContextCompat.getColor(ctx, R.color.app_color_grey),
        Color.parseColor("#393a3e"),
        ContextCompat.getColor(ctx, R.color.white),
        true
    )

}
