/*
 * Drives LoginActivity under Robolectric through the helpers inherited from AccountTestBase: each
 * test opens the screen, ticks the agreement, types into fields and taps buttons by view id, then
 * waits for a toast or for a stored token. Success is judged from stored state: SPUtils.userInfo
 * parsed back into UserInfoBean, SPUtils.isLogin, and whether the activity finished or started
 * another screen. Refusal tests check that the screen stays open and no member is stored. The
 * session tests plant a token the server no longer accepts, or let the server displace it, and
 * then follow the Intent the app starts next.
 */
package cn.kf.newsclient.account

import android.view.View
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.mine.activity.AccountSafetyActivity
import cn.kf.newsclient.module.mine.activity.SettingActivity
import cn.kf.newsclient.module.stat.activity.GuideActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.util.ReLoginDialog
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** LoginActivity's ways in, the re-login after a lost token, and the login gate of toNextPageNeedLogin. */
class LoginTest : AccountTestBase() {

    /**
     * Reads back the member the app saved. SPUtils.userInfo holds the login answer as JSON, and it
     * is parsed into UserInfoBean so the tests can compare its mobile.
     */
    private fun storedUser() = Gson().fromJson(SPUtils.userInfo, UserInfoBean::class.java)

    /**
     * Taps ivBtn first because, as loginInputChecks shows, a login tap before it only yields the
     * agreement toast. Returns the opened screen so the tests can chain calls on it.
     */
    private fun agreedLogin() = open(LoginActivity::class.java).apply { tap(R.id.ivBtn) }

    @Test
    fun passwordLogin() {
        val mobile = mobileMember("secret123")
        val login = agreedLogin()
        login.type(R.id.etUserName, mobile)
        login.type(R.id.etPassword, "secret123")
        login.tap(R.id.tvLogin)
        // Login answers asynchronously, so the test polls until the reporter token is stored and
        // only then checks that the screen closed.
        waitUntil("reporter login") { !SPUtils.getReporterUserInfoToken().isNullOrEmpty() }
        login.waitClosed()
        assertEquals(mobile, storedUser().mobile)
    }

    @Test
    fun mobileCodeLogin() {
        val mobile = newMobile()
        val login = agreedLogin()
        login.tap(R.id.lPhoneLogin)
        login.type(R.id.etMobile, mobile)
        login.typeCaptcha()
        login.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        // No SMS arrives in a test, so the code sent to this mobile is read back from the server
        // object.
        login.type(R.id.etCode, server.lastCode(mobile))
        login.tap(R.id.tvLogin)
        waitUntil("reporter login") { !SPUtils.getReporterUserInfoToken().isNullOrEmpty() }
        login.waitClosed()
        assertEquals(mobile, storedUser().mobile)
    }

    /** The login button takes a tap again once a cleared password or code is typed anew. */
    @Test
    fun loginAfterRetypingAClearedField() {
        val mobile = mobileMember("secret123")
        val login = agreedLogin()
        login.type(R.id.etUserName, mobile)
        // Typing, clearing and retyping takes the field through empty and back, so the login
        // button's enabled state is exercised in both directions before the press.
        login.type(R.id.etPassword, "x")
        login.type(R.id.etPassword, "")
        login.type(R.id.etPassword, "wrong1")
        login.press(R.id.tvLogin)
        waitToast("密码错误")
        login.tap(R.id.lPhoneLogin)
        login.type(R.id.etMobile, mobile)
        login.type(R.id.etCode, "0")
        login.type(R.id.etCode, "")
        login.type(R.id.etCode, "000000")
        login.press(R.id.tvLogin)
        waitToast("验证码错误")
    }

    @Test
    fun oneKeyLoginFallsBackToTheForm() {
        val login = agreedLogin()
        login.tap(R.id.txtOneKey)
        // Matches only the prefix, because the refusal toast carries a reason after the arrow that
        // the test does not pin down.
        waitUntil("one-key refusal") { toasts().any { it.startsWith("无法使用一键登录->") } }
        assertFalse(login.isFinishing)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.accountLoginLayout).visibility)
        assertFalse(SPUtils.isLogin)
    }

    @Test
    fun socialLoginIsRefused() {
        val login = agreedLogin()
        login.tap(R.id.txtWx)
        waitToast(str(R.string.login_uninstall_wx_client))
        login.tap(R.id.txtQQ)
        waitToast(str(R.string.share_uninstall_qq_client))
        login.tap(R.id.txtSina) // the share SDK's refusal is only logged (for WeChat too)
        // Each share-SDK refusal writes one log line under the error tag that starts with that
        // code, and the taps above must produce exactly two of them.
        assertEquals(2, ShadowLog.getLogsForTag("error").count { it.msg.startsWith("2008") })
        assertFalse(login.isFinishing)
        // No Intent was started, so none of the refusals moved on to another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(SPUtils.isLogin)
    }

    @Test
    fun loginInputChecks() {
        val mobile = mobileMember("secret123")
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tvLogin)
        waitToast("请阅读并勾选页面底部协议")
        login.tap(R.id.ivBtn)
        login.type(R.id.etUserName, "1234")
        login.tap(R.id.tvLogin)
        waitToast(str(R.string.input_right_phone_txt))
        login.type(R.id.etUserName, mobile)
        login.tap(R.id.tvLogin)
        waitToast(str(R.string.input_pwd_txt))
        login.type(R.id.etPassword, "wrong1")
        login.tap(R.id.tvLogin) // the server refuses and says why; the screen stays
        waitToast("密码错误")
        assertFalse(login.isFinishing || SPUtils.isLogin)

        login.tap(R.id.lPhoneLogin)
        login.type(R.id.etMobile, mobile)
        login.tap(R.id.tvGetCode)
        waitToast("请输入正确的验证码")
        login.type(R.id.etCodeVerify, "x")
        login.tap(R.id.tvGetCode)
        waitToast("图形验证码错误")
        login.tap(R.id.tvLogin)
        waitToast(str(R.string.input_code_txt))
        login.type(R.id.etCode, "000000")
        login.tap(R.id.tvLogin)
        waitToast("验证码错误")
        assertFalse(login.isFinishing || SPUtils.isLogin)
    }

    @Test
    fun expiredTokenOpensLogin() {
        // Stores a member whose token the server does not accept. Opening a screen that needs
        // login must then end the session.
        SPUtils.userInfo = """{"access_token":"ended","userID":"1"}"""
        open(SettingActivity::class.java).tap(R.id.llSafety)
        follow(AccountSafetyActivity::class.java)
        waitToast("登录已失效，请重新登录")
        follow(LoginActivity::class.java)
        assertFalse(SPUtils.isLogin)
    }

    @Test
    fun reloginRules() {
        // another device's login ends the session the same way
        val token = loginNewMember().get("access_token").asString
        // The server invalidates this token as if the same account had signed in on another
        // device.
        server.signInElsewhere(token)
        open(AccountSafetyActivity::class.java)
        waitToast("账号已在其他设备登录")
        follow(LoginActivity::class.java)
        // on the guide (as on splash and ads) the session ends without opening the login screen
        loginNewMember()
        open(GuideActivity::class.java)
        // Called directly while the guide screen is in front. The checks below expect the session
        // to be cleared and no screen to be started.
        ReLoginDialog.relogin("登录已失效，请重新登录")
        assertFalse(SPUtils.isLogin)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun loginGateOpensLoginWhenLoggedOut() {
        // With no member stored, the safety entry sits behind the login gate, so the next started
        // Intent must be LoginActivity.
        open(SettingActivity::class.java).tap(R.id.llSafety)
        follow(LoginActivity::class.java)
    }
}
