/*
 * Builds the personal-center screen, which shows either a logged-out placeholder or the member's
 * profile and sends taps on its rows to other activities. initView runs setShowInfo, which reads
 * the stored token and, when one exists, asks the view model for member info. The result comes
 * back through the mUserInfoResult observer set up in createObserver, which fills the avatar,
 * name, fill-info hint and unread dot, then rewrites the stored user info. EventBus events re-run
 * setShowInfo so the page refreshes; registration in initView is paired with unregistration in
 * onDestroy.
 */
package cn.kf.newsclient.module.mine.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.BaseEvent
import cn.kf.newsclient.entity.EventCode
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.mine.vmodel.UserInfoVModel
import cn.kf.newsclient.module.policy.activity.ReplyOnlineActivity
import cn.kf.newsclient.page.BaseVMActivity
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.hostPre
import cn.kf.newsclient.util.ext.loadCircleNoCache
import cn.kf.newsclient.util.ext.onResult
import cn.kf.newsclient.util.ext.registerEBus
import cn.kf.newsclient.util.ext.toNextPageNeedLogin
import cn.kf.newsclient.util.ext.unRegisterEBus
import com.gyf.immersionbar.ImmersionBar
import com.google.gson.Gson
import com.fenvoza.zvmodule.ext.click
import com.fenvoza.zvmodule.ext.gone
import com.fenvoza.zvmodule.ext.toast
import com.fenvoza.zvmodule.ext.visible
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人中心
 */
class PersonCenterActivity : BaseVMActivity<UserInfoVModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_person_center
    }

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(true, 0.2f).init()
        findViewById<ImageView>(R.id.ivBack).visible()
        setShowInfo()
        // Without this registration onMessageEvent never fires, so the page would not refresh
        // after profile, count or message changes elsewhere.
        registerEBus()
    }

    /**
     * An empty or null token selects the placeholder branch. Every call on the logged-in path
     * sends a new getMemberInfo request, including each call triggered by onMessageEvent.
     */
    private fun setShowInfo() {
        val token = SPUtils.getUserToken()
        if (token.isNullOrEmpty()) {
            //未登录的状态
            findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.default_avatar)
            findViewById<TextView>(R.id.tvUserName).text = "立即登录"
            findViewById<TextView>(R.id.tvUserIntro).text = "登录访问更多内容"
            // The unread-message dot is hidden because there is no member info to count from.
            findViewById<ImageView>(R.id.ivMcircle).gone()
        } else {
            //登录过的状态
            findViewById<TextView>(R.id.tvUserIntro).text = resources.getText(R.string.edit_userinfo)
            // Avatar, name and unread dot are not set here; they are filled only when the
            // request's result reaches the observer in createObserver.
            mViewModel.getMemberInfo()
        }
    }

    override fun addListener() {
        //邀请好友
        findViewById<LinearLayout>(R.id.lInvite).click {
            // Invite, info, ask, message push, history, collect, like, policy and the
            // avatar/name/intro taps go through toNextPageNeedLogin, while feedback, about-us and
            // settings start their activities directly.
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, InviteMomentActivity::class.java))
            }
        }
        //意见反馈
        findViewById<LinearLayout>(R.id.llFeedBack).click {
            startActivity(Intent(this@PersonCenterActivity, FeedBackActivity::class.java))
        }
        //关于我们
        findViewById<LinearLayout>(R.id.llAboutUs).click {
            startActivity(Intent(this@PersonCenterActivity, AboutUsActivity::class.java))
        }
        //返回
        findViewById<ImageView>(R.id.ivBack).click {
            finish()
        }
        //基本信息
        findViewById<LinearLayout>(R.id.llInfo).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, UserInfoActivity::class.java))
            }
        }

        //我的问答/或我的发布
        findViewById<LinearLayout>(R.id.lAsk).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, MyExposureActivity::class.java))
            }
        }
        //设置
        findViewById<LinearLayout>(R.id.llSetting).click {
            startActivity(Intent(this@PersonCenterActivity, SettingActivity::class.java))
        }

        //消息推送
        findViewById<RelativeLayout>(R.id.llMessagePush).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, NotifyActivity::class.java))
            }
        }

        //浏览历史
        findViewById<LinearLayout>(R.id.llHistory).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, LookHistoryActivity::class.java))
            }
        }
        //我的收藏
        findViewById<LinearLayout>(R.id.llCollect).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, CollectActivity::class.java))
            }
        }
        //我的点赞
        findViewById<LinearLayout>(R.id.llLike).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, LikeActivity::class.java))
            }
        }

        findViewById<LinearLayout>(R.id.lPolicy).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, ReplyOnlineActivity::class.java))
            }
        }

        //头像/用户名称/点击进入个人信息
        findViewById<ImageView>(R.id.ivAvatar).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, UserInfoActivity::class.java))
            }
        }
        findViewById<TextView>(R.id.tvUserName).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, UserInfoActivity::class.java))
            }
        }
        findViewById<TextView>(R.id.tvUserIntro).click {
            this.toNextPageNeedLogin {
                startActivity(Intent(this@PersonCenterActivity, UserInfoActivity::class.java))
            }
        }
    }


    /**
     * MAIN thread mode lets setShowInfo touch views even when an event is posted from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        // All three branches do the same refresh, and any other event type is ignored.
        when (event.eventType) {
            EventCode.ATTENTION_STATUS_COUNT_UPDATE, EventCode.LIKE_COLLECT_COUNT_UPDATE -> {
                setShowInfo()
            }
            EventCode.USERINFO_UPDATE -> {
                setShowInfo()
            }
            EventCode.MSG_UPDATE -> {
                setShowInfo()
            }
        }
    }

    override fun createObserver() {
        // The observer is tied to this activity's lifecycle, so results are delivered only while
        // the page is active.
        mViewModel.mUserInfoResult.observe(this) { state ->
            onResult(state, {
                SPUtils.setMobile(it.mobile ?: "")
                SPUtils.setEmail(it.email ?: "")
                // An empty logoFile string shows the default avatar resource. Otherwise the string
                // is passed through hostPre, with the default avatar also given as the second
                // argument.
                findViewById<ImageView>(R.id.ivAvatar).loadCircleNoCache(
                    if (it.logoFile.toString().isEmpty()) R.mipmap.default_avatar else it.logoFile.toString()
                        .hostPre(),
                    R.mipmap.default_avatar
                )

                // A non-empty nickName wins. Otherwise the first non-null of userName,
                // memberUserName and realName is used, else an empty string. For example, nickName
                // "" with userName null and memberUserName "abc" shows "abc".
                if (it.nickName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvUserName).text = it.userName ?: it.memberUserName ?: it.realName ?: ""
                } else {
                    findViewById<TextView>(R.id.tvUserName).text = it.nickName ?: ""
                }

                // A null needFillInfo counts as "N", so the hint appears only for exactly "Y"; any
                // other value clears the text.
                if ((it.needFillInfo ?: "N") == "Y") {
                    findViewById<TextView>(R.id.txtFillInfo).text = "请完善您的基本信息"
                } else {
                    findViewById<TextView>(R.id.txtFillInfo).text = ""
                }

                // A count of 3 shows the dot, while 0 or a negative count hides it.
                if (it.unreadMsgCount > 0) {
                    findViewById<ImageView>(R.id.ivMcircle).visible()
                } else {
                    findViewById<ImageView>(R.id.ivMcircle).gone()
                }
                // When nothing is stored yet, the fetched profile is not saved at all. The stored
                // JSON must be parseable as UserInfoBean for the credentials to be copied.
                if (!SPUtils.getUserInfo().isNullOrEmpty()) {
                    // 保留已存的登录凭据，只更新用户资料
                    val userInfo = Gson().fromJson<UserInfoBean>(SPUtils.getUserInfo(), UserInfoBean::class.java)
                    val access_token = userInfo.access_token
                    val userID = userInfo.userID
                    // Only non-empty saved values overwrite the response's fields, so an empty
                    // saved access_token or userID leaves the response's own value in place.
                    if (!access_token.isNullOrEmpty()) {
                        it.access_token = access_token
                    }
                    if (!userID.isNullOrEmpty()) {
                        it.userID = userID
                    }
                    // The saved JSON is the server's profile plus the preserved credentials,
                    // replacing the previous stored string.
                    SPUtils.setUserInfo(Gson().toJson(it))
                }
            }, {
                // On failure the error message is shown and the stored user info string is
                // cleared, so the next successful fetch will not be saved by the branch above.
                toast(it.message)
                SPUtils.setUserInfo("")
            })
        }

    }


    override fun onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching this activity after it
        // is torn down.
        unRegisterEBus()
        super.onDestroy()
    }
}
