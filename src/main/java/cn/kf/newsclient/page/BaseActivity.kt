/*
 * Base activity that sets the subclass layout and then runs its initView and addListener hooks. It
 * also adds a runtime permission flow and a floating read-aloud control. checkPermission keeps the
 * pending action in permissionCallback and asks the system for permissions.
 * onRequestPermissionsResult passes the grant results to PermissionResultHandler and clears the
 * stored action on every outcome, so one action runs at most once. showFloatView and dismissFloat
 * share floatView and floatStateChange with VoicePlayerManager: showing a control first dismisses
 * the previous one, and dismissing stops playback and reports false to the listener. graySwitch
 * applies a saturation filter to the whole window.
 */
package cn.kf.newsclient.page

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import cn.kf.newsclient.R
import cn.kf.newsclient.module.voice.VoicePlayerManager
import cn.kf.newsclient.util.permission.PermissionHelper
import cn.kf.newsclient.util.permission.PermissionResultHandler
import cn.kf.newsclient.util.permission.PermissionResultResolver
import cn.kf.newsclient.util.permission.callback.OnGetPermissionCallback
import cn.kf.newsclient.util.permission.callback.PermissionResultCallback

import com.bumptech.glide.Glide
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.util.UIUtils

/**
 * 页面基类：设置布局后依次调用 initView、addListener；提供权限申请和朗读悬浮控件
 */
abstract class BaseActivity : AppCompatActivity(), PermissionResultResolver {

    /**
     * The action for the current permission request. checkPermission or setOnGetPermissionCallback
     * sets it, and every result clears it, so only the latest request's action can run.
     */
    private var permissionCallback: OnGetPermissionCallback? = null

    // 为 false 时被拒绝的权限不再提示（页面自己处理结果）
    private var handlePermissionResult = true

    /**
     * The read-aloud control now attached to the content frame, or null. onState compares against
     * it by identity, so callbacks from a closed or replaced control are ignored.
     */
    private var floatView: View? = null
    /**
     * The listener of the current control. It is kept so that dismissFloat can report false to it
     * once and then drop it.
     */
    private var floatStateChange: ((Boolean) -> Unit)? = null

    /**
     * 获取资源id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化页面
     */
    abstract fun initView()

    /**
     * 实现各种监听事件
     */
    abstract fun addListener()

    /**
     * The order matters. setContentView must come before initView so subclasses can find their
     * views, and listeners are attached only after the views are set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        addListener()
    }

    /**
     * 权限都已授予时直接执行 block，否则先申请，全部授予后再执行
     */
    fun checkPermission(
        permissions: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ),
        block: () -> Unit
    ) {
        // all returns true on an empty array, so an empty permission list runs block at once and
        // makes no request.
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            block()
        } else {
            // This overwrites any earlier pending action. If two requests overlap, only the later
            // block can run.
            permissionCallback = OnGetPermissionCallback { block() }
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
        }
    }

    fun setHandlePermissionResult(handle: Boolean) {
        handlePermissionResult = handle
    }

    override fun setOnGetPermissionCallback(callback: OnGetPermissionCallback?) {
        permissionCallback = callback
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results with other request codes are left to super and to subclasses.
        if (requestCode != REQUEST_PERMISSIONS) return
        PermissionResultHandler.handlePermissionsResult(this, requestCode, permissions, grantResults,
            object : PermissionResultCallback {
                override fun onGetAllPermissions() {
                    // The field is cleared before the call. A callback that starts a new request
                    // can then store its own action without having it wiped afterwards.
                    val callback = permissionCallback
                    permissionCallback = null
                    callback?.onGetAllPermissions()
                }

                // On denial the pending action is dropped. The toast appears only while
                // handlePermissionResult is true, and it names the refused permissions.
                override fun onPermissionNotGranted(permissions: Array<String>) {
                    permissionCallback = null
                    if (handlePermissionResult) toast(permissionMessage(R.plurals.permission_denied_message, permissions).toString())
                }

                // 不再询问时引导去设置页开启
                override fun showPermissionsRationale(permissions: Array<String>) {
                    // The action is dropped here too. The settings dialog is skipped when the page
                    // handles results itself.
                    permissionCallback = null
                    if (!handlePermissionResult) return
                    AlertDialog.Builder(this@BaseActivity)
                        .setTitle(R.string.permission_set_permission)
                        .setMessage(permissionMessage(R.plurals.permission_set_in_settings_message, permissions))
                        .setPositiveButton(R.string.permission_to_set) { _, _ ->
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
                        }
                        .setNegativeButton(R.string.permission_cancel, null)
                        .show()
                }
            })
    }

    /**
     * Chooses the plural form by the number of permissions and fills in their names from
     * PermissionHelper.names. It then parses the string as HTML, so markup in the resource is
     * rendered rather than shown as text.
     */
    private fun permissionMessage(pluralsId: Int, permissions: Array<String>) =
        HtmlCompat.fromHtml(resources.getQuantityString(pluralsId, permissions.size, PermissionHelper.names(permissions)), HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * 灰度显示开关
     */
    fun graySwitch(isOpen: Boolean) {
        val paint = Paint()
        // Saturation 0 maps every color to grey, and 1 leaves colors unchanged. So
        // graySwitch(false) undoes an earlier graySwitch(true).
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(if (isOpen) 0f else 1f) })
        // The filter is set on a hardware layer of the decor view, so it covers all of this
        // window's content at once.
        window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }

    /**
     * 在页面右下角显示朗读悬浮控件（图标、播放/暂停、关闭），显示后即开始朗读 text；
     * 播放状态每次变化都回调 stateChange
     */
    fun showFloatView(text: String, logo: String? = null, stateChange: (Boolean) -> Unit) {
        // Removes any control already shown, which stops its playback and reports false to its
        // listener, before the new control is built.
        dismissFloat()
        // 36dp is used for each icon, for half of the pill's corner radius and for the margins.
        val size = UIUtils.dp2px(36)
        val play = ImageView(this)
        val logoView = ImageView(this)
        if (logo.isNullOrEmpty()) logoView.setImageResource(R.mipmap.ico_voice_logo) else Glide.with(this).load(logo).into(logoView)
        val close = ImageView(this).apply {
            setImageResource(R.mipmap.ic_detail_close)
            setOnClickListener { dismissFloat() }
        }
        val view = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = size / 2f
            }
            elevation = UIUtils.dp2px(4).toFloat()
            addView(logoView, size, size)
            addView(play, size, size)
            addView(close, size, size)
        }
        floatView = view
        // The control sits at the bottom end of the content frame, half an icon in from the end
        // and three icon heights up from the bottom. If the frame is not found, nothing is
        // attached, but playback still starts below.
        findViewById<FrameLayout>(android.R.id.content)?.addView(view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.END).apply { setMargins(0, 0, size / 2, size * 3) })
        // Every state change from VoicePlayerManager goes through this lambda. It swaps the
        // play/pause icon and forwards the state to stateChange.
        val onState: (Boolean) -> Unit = { isPlaying ->
            // 控件关闭后不再回调
            if (floatView === view) {
                play.setImageResource(if (isPlaying) R.mipmap.ico_audio_detail_pause else R.mipmap.ico_audio_detail_play)
                stateChange(isPlaying)
            }
        }
        // The play button toggles. It pauses while playing. Otherwise it resumes, and if playback
        // is still stopped, it reads text again from the start with the same onState.
        play.setOnClickListener {
            if (VoicePlayerManager.isPlaying) {
                VoicePlayerManager.pause()
            } else {
                VoicePlayerManager.resume()
                // 已读完时从头再读
                if (!VoicePlayerManager.isPlaying) VoicePlayerManager.speak(this, text, onState)
            }
        }
        // The control starts with the play icon. onState switches it as soon as the player reports
        // a state.
        play.setImageResource(R.mipmap.ico_audio_detail_play)
        VoicePlayerManager.speak(this, text, onState)
        // dismissFloat reports false to this listener when the control closes.
        floatStateChange = stateChange
    }

    /**
     * 关闭朗读悬浮控件并停止朗读，播放状态回调为 false
     */
    fun dismissFloat() {
        // Returns at once when no control is shown. A second call therefore neither stops playback
        // again nor notifies the listener twice.
        val view = floatView ?: return
        // The field is cleared before stop(), so any state callback that stop triggers fails the
        // identity check in onState.
        floatView = null
        (view.parent as? ViewGroup)?.removeView(view)
        VoicePlayerManager.stop()
        floatStateChange?.invoke(false)
        floatStateChange = null
    }

    companion object {
        // 与 PermissionHelper.REQUEST_PERMISSIONS 相同，PermissionUtils.checkPermissions 的结果也在这里处理
        private const val REQUEST_PERMISSIONS = 0xFF00
    }
}
