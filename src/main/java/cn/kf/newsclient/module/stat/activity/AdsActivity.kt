/*
 * Shows a full-screen ad image passed in the launching intent, then moves on to MainActivity after
 * a countdown, a tap on the skip button or a visit to the ad's target. initView reads the Adsbean,
 * loads its image and starts a TimeCount. onTick updates the seconds label and leaves the screen
 * early. Tapping the image opens the target through NewsJumpUtil and sets isJump, so the next
 * onResume forwards to the main screen.
 */
package cn.kf.newsclient.module.stat.activity

import android.content.Intent
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.Adsbean
import cn.kf.newsclient.module.main.MainActivity
import cn.kf.newsclient.page.BaseActivity
import cn.kf.newsclient.util.NewsJumpUtil
import cn.kf.newsclient.util.ext.loadDefault
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.onClick

class AdsActivity : BaseActivity() {
    private var time: TimeCount? = null
    /**
     * Set when the user leaves through the skip button or the ad image; onResume reads it after
     * the user returns from the ad target.
     */
    private var isJump: Boolean = false
    private var adsBean: Adsbean? = null

    override fun initView() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(true, 0.2f)
            .init()
        // Null when the extra is missing; then no image is loaded and tapping the image does
        // nothing, but the countdown still runs.
        adsBean = intent.getSerializableExtra("bean") as Adsbean?
        time = TimeCount(6000, 1000)
        adsBean?.apply {
            findViewById<ImageView>(R.id.ivAds).loadDefault(logoFile)
        }
        time?.start()
    }

    override fun onResume() {
        super.onResume()

        // Coming back from the ad target page continues to the main screen
        if (isJump) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun addListener() {
        onClick(findViewById<LinearLayout>(R.id.llJump), findViewById<ImageView>(R.id.ivAds)) {
            when (it) {
                R.id.llJump -> {
                    // Cancelled before leaving so a later tick or onFinish cannot start
                    // MainActivity a second time.
                    time?.cancel()
                    isJump = true
                    startActivity(Intent(this@AdsActivity, MainActivity::class.java))
                    finish()
                }
                R.id.ivAds -> {
                    adsBean?.let {
                        time?.cancel()
                        isJump = true
                        // This activity is not finished here; when the user comes back, onResume
                        // sees isJump and opens the main screen.
                        NewsJumpUtil.jumpTo(
                            this@AdsActivity,
                            it.contentType,
                            it.link,
                            it.link,
                            title = it.name,
                            logoFile = it.logoFile,
                            alias = it.alias
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so none of them runs against a destroyed screen.
        time?.cancel()
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            startActivity(Intent(this@AdsActivity, MainActivity::class.java))
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            // If txtSecond is not found, the tick does nothing and only onFinish ends the ad.
            findViewById<TextView>(R.id.txtSecond)?.apply {
                // The screen is left once a second or less remains, without waiting for onFinish.
                // For example, 2400 ms shows "2", and the tick near 1000 ms opens the main screen.
                if (millisUntilFinished <= 1000) {
                    time?.cancel()
                    startActivity(Intent(this@AdsActivity, MainActivity::class.java))
                    finish()
                } else {
                    text = "${(millisUntilFinished / 1000)}"
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_ads
}
