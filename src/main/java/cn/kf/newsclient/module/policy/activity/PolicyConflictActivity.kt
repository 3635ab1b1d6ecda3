/*
 * Shows a static entry screen: it gives the status bar dark icons and wires three tap targets, one
 * opening ReplyOnlineInfoConflictActivity, one opening PolicyConflictListActivity and one closing
 * the screen. No view-model data is observed here, so the screen never shows a loading state.
 */
package cn.kf.newsclient.module.policy.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.LinearLayout
import cn.kf.newsclient.R
import cn.kf.newsclient.module.policy.vmodel.PolicyVModel
import cn.kf.newsclient.page.BaseVMActivity
import com.gyf.immersionbar.ImmersionBar
import com.fenvoza.zvmodule.ext.click

class PolicyConflictActivity : BaseVMActivity<PolicyVModel>() {
    override fun createObserver() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_policy_conflict
    }

    override fun initView() {
        // statusBarView sizes the layout's statusBar placeholder to the system bar height, so the
        // content starts below it.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarView(findViewById<View>(R.id.statusBar)).init()
    }

    override fun addListener() {
        findViewById<RelativeLayout>(R.id.rlReport).click {
            startActivity(Intent(this@PolicyConflictActivity,ReplyOnlineInfoConflictActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.llLeftBack).click {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rlList).click {
            startActivity(Intent(this, PolicyConflictListActivity::class.java))
        }
    }
}
