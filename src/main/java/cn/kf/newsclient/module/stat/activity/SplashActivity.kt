/*
 * Decides where the app goes at launch. It asks for agreement in a popup once, then sends the user
 * to the guide, to a randomly chosen ad screen or to the main screen, finishing itself each time.
 * The agreement flag in SPUtils gates the SDK setup, which runs only inside the popup's agree
 * callback, so later launches with the flag set go straight to changePage. OpenInstall wake-up
 * data is passed to wakeUpAdapter on create and on each new intent, and the adapter is dropped in
 * onDestroy.
 */
package cn.kf.newsclient.module.stat.activity

import android.app.Application
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.jpush.android.api.JPushInterface
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.Adsbean
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.page.Constant
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.getAndroidId
import cn.kf.newsclient.util.getUniqueId
import cn.kf.newsclient.widget.pop.SplashAgreePop

import com.fm.openinstall.Configuration
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.toast.ToastUtils
import com.iflytek.cloud.SpeechUtility
import com.lzf.easyfloat.EasyFloat
import com.lxj.xpopup.XPopup
import com.fenvoza.zvmodule.base.BaseApp
import com.fenvoza.zvmodule.util.LogUtils

import java.io.File

class SplashActivity : AppCompatActivity() {

    /**
     * Callback handed to OpenInstall.getWakeUp in onCreate and onNewIntent; once onDestroy sets it
     * to null, the ?.run calls there skip the lookup.
     */
    var wakeUpAdapter: AppWakeUpAdapter? = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            LogUtils.d("OpenInstall getWakeUp : wakeupData = $appData")
            val channelCode = appData.channel//获取渠道参数
            val bindData = appData.data//获取绑定数据
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Wake-up is read before the finish checks, so even an instance that closes right away
        // passes its intent to OpenInstall.
        wakeUpAdapter?.run { OpenInstall.getWakeUp(intent, this) }

        // When the launch only brings an existing task to the front, this splash closes instead of
        // routing again.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT !== 0) {
            finish()
            return
        }
        // Agreement was given on an earlier launch, so the popup is skipped, and the SDK setup in
        // the agree callback below does not run on this path.
        if (SPUtils.isSplashAgree) {
            changePage()
            return
        }
        // Back press and outside touches are ignored, so the popup can only close through its
        // agree or cancel actions.
        val builder = XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
        val pop = SplashAgreePop(this)
        pop.listener {
            agress {
                SPUtils.isSplashAgree = true

                // changePage starts the next activity and finishes this one, but the SDK setup
                // below still runs afterwards in this callback.
                changePage()
                ToastUtils.init(BaseApp.contextExt as Application)
                ToastUtils.setView(R.layout.custom_toast_view)
                ToastUtils.setGravity(Gravity.CENTER, 0, 0)
                SpeechUtility.createUtility(
                    BaseApp.contextExt,
                    "appid=" + getString(R.string.app_id)
                )
                EasyFloat.init(BaseApp.contextExt as Application, true)
                initJPush()

                initOpenInstall()
            }
            // Declining leaves the flag unset, so the popup shows again on the next launch.
            cancel {
                finish()
            }
        }
        builder.asCustom(pop).show()
    }

    /**
     * Builds the OpenInstall configuration with ad tracking off and device ids from the util
     * helpers, then initialises the SDK; it is called only from the agree callback.
     */
    private fun initOpenInstall() {
        val configuration = Configuration.Builder()
            .adEnabled(false) //设置是否开启广告监测
            .androidId(getAndroidId())  //设置AndroidId
            .serialNumber(getUniqueId())//设置序列号
            .imei("") //设置IMEI
            .oaid("") //设置OAID
            .gaid("") //设置GAID
            .macAddress("") //设置MAC地址
            .build()
        OpenInstall.init(this,configuration)
    }

    /**
     * Debug logging is on; push is resumed or stopped according to the saved setting, and stopping
     * also saves an empty push list.
     */
    private fun initJPush() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        if (SPUtils.isShowPushNotification) {
            JPushInterface.resumePush(this)
        } else {
            JPushInterface.stopPush(this)
            SPUtils.setPushList(mutableListOf<String>())
        }
    }

    /**
     * Routing order: the guide when no guide version is stored or needGuide finds the stored
     * version newer than the app's; otherwise the ad screen when a random stored ad has both an
     * image path and a logo file; otherwise the main screen.
     */
    private fun changePage() {
        val guideVersion = SPUtils.needGuide
        if (guideVersion.isNullOrEmpty() || needGuide(guideVersion)) {
            toGuide()
        } else {
            val mAdsList = SPUtils.adsList
            if (mAdsList.isNullOrEmpty()) {
                toMain()
                return
            }
            try {
                // Failures in this block reach the catch and open the main screen: bad JSON, an
                // empty list (indices.random() throws on an empty range), or an image name with no
                // dot, where indexOf returns -1 and substring throws.
                val list = Gson().fromJson<MutableList<Adsbean>>(SPUtils.adsList, object: TypeToken<MutableList<Adsbean>>(){}.type)
                list?.run {
                    val randomPicIndex = this.indices.random()
                    LogUtils.e("randomPicIndex=============$randomPicIndex")
                    val ads = this@run.get(randomPicIndex)
                    val picUrl = ads.imagepath
                    if (picUrl.isNullOrEmpty()){
                        toMain()
                    }else{
                        val picName = picUrl.substring(picUrl.lastIndexOf("/") + 1)
                        val file = File(Constant.APP_ADS_PATH + picName.substring(0, picName.indexOf(".")) + ".png")
                        if (!ads.logoFile.isNullOrEmpty()){
                            val intent = Intent(this@SplashActivity, AdsActivity::class.java)
                            // The whole Adsbean goes to AdsActivity as the extra under the key
                            // bean.
                            intent.putExtra("bean", ads)
                            startActivity(intent)
                            finish()
                        }else{
                            toMain()
                        }
                    }
                }

            }catch (e : Exception){
                toMain()
            }
        }
    }

    /**
     * Saturation 0 renders the whole window in gray and 1 restores full color; the filter is
     * applied through a hardware layer on the decor view.
     */
    fun graySwitch(open: Boolean) {
        //创建颜色矩阵 ColorMatrix类
        val colorMatrix = ColorMatrix()
        val paint = Paint()
        //设置饱和度。饱和度取值范围是 0~1。0为灰色，而1为全色
        val saturation = if (open) 0F else 1F
        colorMatrix.setSaturation(saturation)
        //创建颜色过滤器
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        //给decorView设置硬件加速层并应用过滤器
        window.decorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }

    /**
     * Compares the stored version with the app's versionName part by part and returns true only if
     * the app's part is lower at the first differing position. The loop runs over the shorter
     * list, so indexes stay in range. Example: stored 2.1 and app 2.0.5 give 2 equals 2, then 0 <
     * 1, so the result is true. Equal versions, or any non-numeric part, give false.
     */
    private fun needGuide(version: String): Boolean {
        val strArr = version.split(".")
        val strAppyArr = getVersionCode().split(".")
        if (strArr.size < strAppyArr.size) {
            strArr.forEachIndexed { index, it ->
                try {
                    if (strAppyArr[index].toInt() < it.toInt()) {
                        return true
                    } else if (strAppyArr[index].toInt() > it.toInt()) {
                        return false
                    }
                } catch (e: Exception) {
                    return false;
                }
            }
            return false
        } else {
            strAppyArr.forEachIndexed { index, it ->
                try {
                    if (it.toInt() < strArr[index].toInt()) {
                        return true
                    } else if (it.toInt() > strArr[index].toInt()) {
                        return false
                    }
                } catch (e: Exception) {
                    return false;
                }
            }
            return false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new intent instead of the one that
        // started the activity.
        setIntent(intent)
        wakeUpAdapter?.run { OpenInstall.getWakeUp(intent, this) }
    }

    /**
     * Returns versionName, not the numeric version code, and falls back to 1.0.0 when the package
     * lookup throws.
     */
    private fun getVersionCode(): String {
        var versionCode = "1.0.0"
        try {
            val packageManager = packageManager
            val packInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = packInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeUpAdapter = null
    }

    /**
     * Both exits finish the splash, so going back from the next screen does not return here.
     */
    private fun toGuide(){
        startActivity(Intent(this, GuideActivity::class.java))
        finish()
    }

    private fun toMain(){
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
