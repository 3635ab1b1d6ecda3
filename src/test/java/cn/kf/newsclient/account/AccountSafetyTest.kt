/*
 * Exercises the account-and-safety screens against the test server. Members are logged in by
 * writing SPUtils.userInfo. Outcomes are checked through toasts, on-screen texts and real login
 * calls through canLogin. Each screen is opened with open or follow, so the base class can close
 * it after the test.
 */
package cn.kf.newsclient.account

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.module.mine.activity.AccountSafetyActivity
import cn.kf.newsclient.module.mine.activity.ChangeMobileActivity
import cn.kf.newsclient.module.mine.activity.ChangePasswordActivity
import cn.kf.newsclient.module.mine.activity.DestroyEnsureActivity
import cn.kf.newsclient.module.mine.activity.SettingActivity
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Account and safety: mobile, e-mail, password, social binds, logout and account deletion. */
class AccountSafetyTest : AccountTestBase() {

    /** Settings → account and safety, as a logged-in member opens it; waits for its figures. */
    private fun openSafety(): AccountSafetyActivity {
        // The settings row starts the safety screen, which follow then opens from the started
        // intent.
        open(SettingActivity::class.java).tap(R.id.llSafety)
        // Waiting for all four figures makes sure the member's data has loaded before any test
        // reads or taps.
        return follow(AccountSafetyActivity::class.java).also { safety ->
            waitUntil("safety figures") { listOf(R.id.txtPass, R.id.txtWxBind, R.id.txtQQbind, R.id.txtSinabind).all { safety.text(it).isNotEmpty() } }
        }
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun changeMobile() {
        val old = mobileMember("secret123")
        // Logs in with the mobile as the user name, so the stored user carries a mobile for the
        // masked display.
        SPUtils.userInfo = Gson().toJson(post("/front/front/member/login", "userName" to old, "password" to "secret123").getAsJsonObject("data"))
        val mobile = newMobile()
        val safety = openSafety()
        // Keeps the first three digits and the digits from index 7, with four stars between:
        // 13900001234 becomes 139****1234.
        assertEquals(old.take(3) + "****" + old.substring(7), safety.text(R.id.txtPhone))
        safety.tap(R.id.llChangeMobile)
        val change = follow(ChangeMobileActivity::class.java)
        change.type(R.id.etMobile, mobile)
        // A captcha code must be typed before the SMS code can be requested.
        change.typeCaptcha()
        change.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        // The server keeps the last code it sent to each account, so the test types it as a user
        // would.
        change.type(R.id.etCode, server.lastCode(mobile))
        change.tap(R.id.tvSubmit)
        waitToast("绑定成功")
        change.waitClosed()
        // After the change screen closes, the safety screen refreshes the masked number.
        waitUntil("new mobile shown") { safety.text(R.id.txtPhone) == mobile.take(3) + "****" + mobile.substring(7) }
        // The old mobile no longer logs in, while the password carries over to the new one.
        assertFalse(canLogin(old, "secret123"))
        assertTrue(canLogin(mobile, "secret123"))
    }

    /** A get-code tap while no captcha has loaded fetches one, and the button still takes the next tap. */
    @Test
    fun changeMobileGetsACaptchaThatFailedToLoad() {
        loginNewMember()
        val mobile = newMobile()
        // Opening while offline makes the captcha fetch fail and shows the network-error toast.
        offline()
        val change = open(ChangeMobileActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ChangeMobileActivity::class.java).putExtra("type", "mobile"))
        waitToast("网络连接失败，请检查网络")
        online()
        change.type(R.id.etMobile, mobile)
        change.type(R.id.etCodeVerify, "1234")
        // With no captcha image loaded, this press fetches one.
        change.press(R.id.tvGetCode)
        change.typeCaptcha()
        // press uses real touch events, so this succeeds only if the button is still clickable
        // after the first press.
        change.press(R.id.tvGetCode)
        waitToast("验证码已发送")
    }

    /** No screen passes type "email"; the screen's own e-mail branch is reached by that Intent extra. */
    @Test
    fun changeEmail() {
        loginNewMember("secret123")
        // A microsecond-based number gives a fresh address on each run.
        val email = "n${System.nanoTime() / 1000 % 100_000_000}@example.org"
        val intent = Intent(RuntimeEnvironment.getApplication(), ChangeMobileActivity::class.java).putExtra("type", "email")
        val change = open(ChangeMobileActivity::class.java, intent)
        assertEquals("更换邮箱", change.text(R.id.tvTypeTitle))
        change.type(R.id.etMobile, email)
        change.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        change.type(R.id.etCode, server.lastCode(email))
        change.tap(R.id.tvSubmit)
        waitToast("绑定成功")
        change.waitClosed()
        assertTrue(canLogin(email, "secret123"))
    }

    @Test
    fun setThenChangePassword() {
        // A member made by code login has no password, so the safety row reads unset and the
        // password screen opens in set mode.
        val mobile = codeMember().get("mobile").asString
        val safety = openSafety()
        assertEquals("未设置", safety.text(R.id.txtPass))
        safety.tap(R.id.llChangePassword)
        val set = follow(ChangePasswordActivity::class.java)
        assertEquals("设置密码", set.text(R.id.txtTitle))
        set.type(R.id.etNewPassword, "first11")
        set.type(R.id.etRePassword, "first11")
        set.tap(R.id.tvSubmit)
        waitToast("设置成功")
        set.waitClosed()
        // Once a password is set, the row shows the change label and the next visit asks for the
        // old password.
        waitUntil("password set") { safety.text(R.id.txtPass) == "修改密码" }
        safety.tap(R.id.llChangePassword)
        val change = follow(ChangePasswordActivity::class.java)
        assertEquals("修改密码", change.text(R.id.txtTitle))
        change.type(R.id.etOldPassword, "first11")
        change.type(R.id.etNewPassword, "second22")
        change.type(R.id.etRePassword, "second22")
        change.tap(R.id.tvSubmit)
        waitToast("修改成功")
        change.waitClosed()
        assertTrue(canLogin(mobile, "second22"))
    }

    @Test
    fun unbindSocialAccount() {
        val mobile = newMobile()
        post("/front/front/mobileSMS/send", "mobile" to mobile, "actionType" to "login")
        // A social bind confirmed with an SMS code creates a member already linked to QQ.
        val user = post("/front/front/kf/socialbind", "platCode" to "QQ", "platUID" to "qq-$mobile", "userName" to mobile,
            "authCode" to server.lastCode(mobile)).getAsJsonObject("data")
        SPUtils.userInfo = Gson().toJson(user)
        val safety = openSafety()
        assertEquals("已绑定，点击取消", safety.text(R.id.txtQQbind))
        assertEquals("未绑定，点击绑定", safety.text(R.id.txtWxBind))
        // Tapping a bound row unbinds it and then relabels it as unbound.
        safety.tap(R.id.llBindQQ)
        waitToast("解绑成功")
        waitUntil("QQ unbound") { safety.text(R.id.txtQQbind) == "未绑定，点击绑定" }
    }

    @Test
    fun logout() {
        loginNewMember()
        val safety = openSafety()
        safety.tap(R.id.txtLogout)
        val confirm = safety.findViewById<View>(R.id.tv_confirm)
        // The confirm view sits in the safety screen's own hierarchy, and its prompt text must be
        // visible before it is clicked.
        assertTrue(visibleTexts(safety).contains("是否退出登录?"))
        confirm.performClick()
        safety.waitClosed()
        // Confirming clears the stored login and closes the screen.
        assertFalse(SPUtils.isLogin)
    }

    @Test
    fun deleteAccount() {
        val email = loginNewMember("secret123").get("email").asString
        val safety = openSafety()
        safety.tap(R.id.txtDel)
        val destroy = follow(DestroyEnsureActivity::class.java)
        val web = destroy.findViewById<WebView>(R.id.webView)
        // The notice is loaded as HTML data, so the test waits for its text in the last
        // loadDataWithBaseURL call.
        waitUntil("notice") { shadowOf(web).lastLoadDataWithBaseURL?.data?.contains("注销后账号数据将被删除") == true }
        shadowOf(web).webViewClient.onPageFinished(web, null) // Robolectric's WebView renders nothing
        destroy.tap(R.id.txtExit)
        waitToast("注销成功")
        destroy.waitClosed()
        // Deleting the account closes both the notice screen and the safety screen, and the e-mail
        // login stops working.
        safety.waitClosed()
        assertFalse(SPUtils.isLogin)
        assertFalse(canLogin(email, "secret123"))
    }

    @Test
    fun safetyInputChecks() {
        loginNewMember("secret123")
        val safety = openSafety()
        safety.tap(R.id.llBindWeChat)
        // No WeChat or QQ client is present under Robolectric, so each bind tap only shows the
        // matching not-installed message.
        waitToast(str(R.string.login_uninstall_wx_client))
        safety.tap(R.id.llBindQQ)
        waitToast(str(R.string.share_uninstall_qq_client))

        safety.tap(R.id.llChangeMobile)
        val change = follow(ChangeMobileActivity::class.java)
        // Each step corrects one field so that the next check is reached: a short mobile, a
        // missing captcha, a missing code, then a wrong code.
        change.type(R.id.etMobile, "1234")
        change.tap(R.id.tvGetCode)
        waitToast(str(R.string.input_right_phone_txt))
        change.type(R.id.etMobile, newMobile())
        change.tap(R.id.tvGetCode)
        waitToast("请输入正确的验证码")
        change.tap(R.id.tvSubmit)
        waitToast(str(R.string.input_code_txt))
        change.type(R.id.etCode, "000000")
        change.tap(R.id.tvSubmit)
        waitToast("验证码错误")

        safety.tap(R.id.llChangePassword)
        val password = follow(ChangePasswordActivity::class.java)
        password.tap(R.id.tvSubmit)
        waitToast("请输入旧密码")
        password.type(R.id.etOldPassword, "secret123")
        password.tap(R.id.tvSubmit)
        waitToast("请输入新密码")
        // "ab_1" is rejected by the password rule; after that, the missing repeat, a mismatch and
        // finally a wrong old password are each reported.
        password.type(R.id.etNewPassword, "ab_1")
        password.tap(R.id.tvSubmit)
        waitToast(str(R.string.input_right_pwd_txt))
        password.type(R.id.etNewPassword, "other33")
        password.tap(R.id.tvSubmit)
        waitToast("请再次输入新密码")
        password.type(R.id.etRePassword, "other34")
        password.tap(R.id.tvSubmit)
        waitToast("两次输入密码不一致，请重新输入")
        password.type(R.id.etOldPassword, "wrong99")
        password.type(R.id.etRePassword, "other33")
        password.tap(R.id.tvSubmit)
        waitToast("原密码错误")
        // None of the rejected submits closes the screen.
        assertFalse(password.isFinishing)
    }
}
