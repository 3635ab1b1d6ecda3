/*
 * Lays a short explanation of why a permission is needed over the activity's content frame, and
 * removes it again. showPermissionIntroduce looks up a title and text by permission code, inflates
 * the layout and appends it; hidePermissionIntroduce finds it by id and removes it, so calls are
 * paired show then hide.
 */
package com.ralnenor.lib_base.utils

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.util.permission.PermissionUtils

/**
 * 权限使用说明
 */
object PermissionIntroduceUtils {

    //权限使用说明
    private val mapPermissionIntroduces = mapOf<Int, Array<String>>(
        65281 to arrayOf(
            "存储权限使用说明",
            "用于在添加、制作、上传、发布、下载图片和视频以及实名认证等场景中读取和写入相册和文件内容"
        ),
        65284 to arrayOf(
            "麦克风权限使用说明",
            "用于语音输入场景"
        ),
        65283 to arrayOf(
            "位置权限使用说明",
            "用于在你浏览、搜索或参与特定活动时，向你推荐你与地理位置相关的资讯内容、附近的相关信息与服务，或帮助你在发布的信息中展示位置。不授权该权限不影响app正常使用"
        ),
        65288 to arrayOf(
            "相机权限使用说明",
            "用于拍照、录制视频、扫一扫等场景"
        )
    )

    fun showPermissionIntroduce(activity: Activity?, permission: Int) {
        activity ?: return
        //如果之前就授权了，则不需要显示权限说明
        if (PermissionUtils.hasPermissions(permission)) {
            return
        }
        // Below Android M permissions are granted at install, so nothing is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        // Codes without a map entry show nothing.
        val strs = mapPermissionIntroduces[permission] ?: return
        val flContent = activity.findViewById<FrameLayout>(android.R.id.content)
        // attachToRoot is false so addView below inserts it once; strs[0] is the title, strs[1]
        // the detail.
        val view =
            LayoutInflater.from(activity).inflate(R.layout.view_permission_introduce, flContent, false)
        flContent.addView(view)
        view.findViewById<TextView>(R.id.tvPermissionName).text = strs[0]
        view.findViewById<TextView>(R.id.tvPermissionTip).text = strs[1]
    }

    fun hidePermissionIntroduce(activity: Activity?) {
        activity ?: return
        val flContent = activity.findViewById<FrameLayout>(android.R.id.content)
        // Only the first match is removed, so two shows without a hide leave one copy behind.
        val view = flContent.findViewById<View>(R.id.flPermissionIntroduce)
        if (null != view) {
            flContent.removeView(view)
        }
    }

}
