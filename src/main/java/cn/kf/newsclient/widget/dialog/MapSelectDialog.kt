/*
 * Bottom-sheet dialog that lets the user open a location in one of the installed Baidu, Gaode or
 * Tencent map apps. initMap shows only the buttons whose app is installed. Each button finds the
 * MapModel entries in list with its name and fires an ACTION_VIEW intent with their schemeUrl.
 * Then it dismisses the dialog. The window fills the screen, so taps on the rlBg backdrop close it
 * while taps on llContent are absorbed.
 */
package cn.kf.newsclient.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import cn.kf.newsclient.R

import com.ralnenor.module_main.model.MapModel
import com.ralnenor.module_main.utils.AppInstallUtils

import me.shouheng.utils.ktx.onDebouncedClick

class MapSelectDialog(context: Context, private val list: MutableList<MapModel>) : Dialog(context, R.style.common_style_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_map_select)

        // Full-screen size lets rlBg cover the whole screen, so any tap outside the content panel
        // lands on the backdrop.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        window?.setWindowManager(windowManager, null, null)
        window?.setWindowAnimations(R.style.common_bottominPopAnimation)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<LinearLayout>(R.id.rlBg).onDebouncedClick { dismiss() }
        // swallow clicks on the content so they don't dismiss the dialog
        findViewById<LinearLayout>(R.id.llContent).onDebouncedClick {  }
        //点击取消
        findViewById<TextView>(R.id.ivCancel).onDebouncedClick { dismiss() }

        // Runs after setContentView, since initMap looks up views that exist only once the layout
        // is set.
        initMap()
    }

    /**
     * A button for an app that isn't installed is GONE, so it can't be tapped.
     */
    private fun initMap() {
        findViewById<TextView>(R.id.tvBaidu).visibility =
            if (AppInstallUtils.isBaiDuMapInstalled(context)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvGaode).visibility =
            if (AppInstallUtils.isGaoDeMapInstalled(context)) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvTengXun).visibility =
            if (AppInstallUtils.isTencentMapInstalled(context)) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvBaidu).setOnClickListener {
            // Every entry whose name matches is opened, so duplicates launch several intents. With
            // no match nothing opens, but the dialog still dismisses.
            list.forEach {
                if(it.name == "baidu"){
                    openMap(it.schemeUrl)
                }
            }
            dismiss()
        }

        findViewById<TextView>(R.id.tvGaode).setOnClickListener {
            list.forEach {
                if(it.name == "gaode"){
                    openMap(it.schemeUrl)
                }
            }
            dismiss()
        }

        findViewById<TextView>(R.id.tvTengXun).setOnClickListener {
            list.forEach {
                if(it.name == "tencent"){
                    openMap(it.schemeUrl)
                }
            }
            dismiss()
        }
    }

    /**
     * Any exception from parsing the URI or starting the activity, such as no app handling the
     * scheme, is caught and ignored, so a failed launch does nothing visible.
     */
    private fun openMap(uri: String){
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            context.startActivity(intent)
        } catch (e : Exception){
        }
    }
}
