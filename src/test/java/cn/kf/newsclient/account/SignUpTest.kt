/*
 * Covers the account screens reached before or beside login: registration, password reset by
 * mobile or e-mail, and binding a mobile after a third-party login. Each flow types a mobile and a
 * captcha, asks for a code, reads that code back from the server, submits the form, and then
 * proves the result at the server through canLogin or a direct post. The input-check tests tap
 * submit repeatedly with one field fixed at a time, so the order of the expected toasts also fixes
 * the order in which each screen validates its fields. Network failures are simulated with offline
 * and online, and the screens that have no entry point are opened with the Intent extras they
 * expect.
 */
package cn.kf.newsclient.account

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.kf.newsclient.R
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.mine.activity.ContentActivity
import cn.kf.newsclient.module.stat.activity.BindActivity
import cn.kf.newsclient.module.stat.activity.LoginActivity
import cn.kf.newsclient.module.stat.activity.RegisterActivity
import cn.kf.newsclient.module.stat.activity.RetrievePasswordActivity
import cn.kf.newsclient.util.SPUtils
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Registering, resetting a password and binding a mobile after a third-party login. */
class SignUpTest : AccountTestBase() {

    @Test
    fun registerByMobile() {
        val mobile = newMobile()
        // Register is reached through the login screen's link, and follow checks that the started
        // Intent names RegisterActivity.
        open(LoginActivity::class.java).tap(R.id.txtRegister)
        val register = follow(RegisterActivity::class.java)
        // cbChoose is the agreement tick. Without it the register tap only shows the protocol tip,
        // as registerInputChecks shows.
        register.tap(R.id.cbChoose)
        register.type(R.id.etMobile, mobile)
        register.typeCaptcha()
        register.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        register.type(R.id.etCode, server.lastCode(mobile))
        register.type(R.id.etPassword, "abc123")
        register.tap(R.id.tvRegister)
        waitToast("注册成功")
        register.waitClosed()
        // Success is proven at the server: the new mobile and password must log in through
        // canLogin.
        assertTrue(canLogin(mobile, "abc123"))
    }

    /** The get-code button takes a new tap after the captcha failed to load and after the send failed. */
    @Test
    fun getCodeAgainAfterAFailure() {
        val mobile = newMobile()
        // Going offline before the screen opens means the captcha image never loads, so the first
        // get-code press has nothing to check the typed captcha against.
        offline()
        val register = open(RegisterActivity::class.java)
        register.type(R.id.etMobile, mobile)
        register.type(R.id.etCodeVerify, "1234")
        register.press(R.id.tvGetCode) // no captcha yet: nothing is sent
        online()
        // Tapping the captcha image fetches a fresh one now that the network is back.
        register.tap(R.id.ivGetCodeVerify)
        register.typeCaptcha()
        offline()
        // The network is off again, so this send fails with the network toast. The press that
        // follows, back online, must still be accepted.
        register.press(R.id.tvGetCode)
        waitToast("网络连接失败，请检查网络")
        online()
        register.press(R.id.tvGetCode)
        waitToast("验证码已发送")
    }

    @Test
    fun agreementLinksOpenContent() {
        val register = open(RegisterActivity::class.java)
        register.tap(R.id.tvRegisterProtocol)
        val agreement = follow(ContentActivity::class.java)
        // The content screen loads its text asynchronously, so the test waits until the title text
        // becomes visible.
        waitUntil("agreement") { visibleTexts(agreement).contains("用户协议") }
        register.tap(R.id.tvPricacyProtocol)
        val privacy = follow(ContentActivity::class.java)
        waitUntil("privacy policy") { visibleTexts(privacy).contains("隐私政策") }
    }

    /** A column the server answers with no entry leaves the content screen blank. */
    @Test
    fun emptyAgreementShowsNothing() {
        // Points the agreement address at a column that has no entries. The screen reads this
        // setting when the link is tapped.
        SPUtils.userAgreement = "${server.baseUrl}/json/column/empty.json"
        open(RegisterActivity::class.java).tap(R.id.tvRegisterProtocol)
        val content = follow(ContentActivity::class.java)
        // The web view becoming visible shows that the column answer arrived, even though it held
        // nothing to display.
        waitUntil("column answered") { content.findViewById<View>(R.id.webView).visibility == View.VISIBLE }
        assertEquals("", content.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun registerInputChecks() {
        // Uses an existing member's mobile, so the code request is refused because the account is
        // already registered.
        val used = mobileMember()
        val register = open(RegisterActivity::class.java)
        register.tap(R.id.tvRegister)
        waitToast(str(R.string.sign_protocol_tip))
        register.tap(R.id.cbChoose)
        register.type(R.id.etMobile, "1234")
        register.tap(R.id.tvRegister)
        waitToast("请输入正确手机号")
        // Get-code checks the mobile format on its own, with a different toast from the register
        // tap's check above.
        register.tap(R.id.tvGetCode)
        waitToast(str(R.string.input_right_phone_txt))
        register.type(R.id.etMobile, used)
        register.tap(R.id.tvGetCode)
        // The mobile is now valid, but an empty captcha is refused before anything is sent.
        waitToast("请输入正确的验证码")
        register.typeCaptcha()
        register.tap(R.id.tvGetCode)
        waitToast("该账号已注册")
        // From here the register tap checks the fields in a fixed order: the code, then the
        // password, then the password format, each with its own toast.
        register.tap(R.id.tvRegister)
        waitToast(str(R.string.input_code_txt))
        register.type(R.id.etCode, "000000")
        register.tap(R.id.tvRegister)
        waitToast(str(R.string.input_pwd_txt))
        // This password fails the format check, while abc123 below passes it.
        register.type(R.id.etPassword, "ab_1")
        register.tap(R.id.tvRegister)
        waitToast(str(R.string.input_right_pwd_txt))
        // Swaps in an unused mobile so the request reaches the server, which then refuses the
        // made-up code.
        register.type(R.id.etMobile, newMobile())
        register.type(R.id.etPassword, "abc123")
        register.tap(R.id.tvRegister)
        waitToast("验证码错误")
        assertFalse(register.isFinishing)
    }

    @Test
    fun retrievePasswordByMobile() {
        val mobile = mobileMember("secret123")
        open(LoginActivity::class.java).tap(R.id.tvForgetPassword)
        val retrieve = follow(RetrievePasswordActivity::class.java)
        retrieve.type(R.id.etMobile, mobile)
        retrieve.typeCaptcha()
        retrieve.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        retrieve.type(R.id.etCode, server.lastCode(mobile))
        retrieve.type(R.id.etPassword, "newpass1")
        retrieve.tap(R.id.tvSubmit)
        waitToast("密码重置成功")
        retrieve.waitClosed()
        // Both checks are needed: the new password must work and the old one must no longer work.
        assertTrue(canLogin(mobile, "newpass1"))
        assertFalse(canLogin(mobile, "secret123"))
    }

    /** No screen passes type "email"; the screen's own e-mail branch is reached by that Intent extra. */
    @Test
    fun retrievePasswordByEmail() {
        val email = emailMember("secret123")
        // The type extra selects the e-mail branch, and the same etMobile field then takes the
        // address.
        val intent = Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity::class.java).putExtra("type", "email")
        val retrieve = open(RetrievePasswordActivity::class.java, intent)
        retrieve.type(R.id.etMobile, email)
        // On this branch the code is sent without a typed captcha.
        retrieve.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        retrieve.type(R.id.etCode, server.lastCode(email))
        retrieve.type(R.id.etPassword, "newpass1")
        retrieve.tap(R.id.tvSubmit)
        waitToast("密码重置成功")
        retrieve.waitClosed()
        assertTrue(canLogin(email, "newpass1"))
    }

    @Test
    fun retrievePasswordInputChecks() {
        val mobile = newMobile()
        val retrieve = open(RetrievePasswordActivity::class.java)
        retrieve.type(R.id.etMobile, "1234")
        retrieve.tap(R.id.tvSubmit)
        waitToast("请输入正确手机号")
        retrieve.type(R.id.etMobile, mobile)
        retrieve.tap(R.id.tvGetCode)
        waitToast("请输入正确的验证码")
        retrieve.typeCaptcha()
        retrieve.tap(R.id.tvGetCode)
        // A new mobile has no account, so the reset flow refuses to send a code.
        waitToast("该账号未注册")
        retrieve.tap(R.id.tvSubmit)
        waitToast(str(R.string.input_code_txt))
        retrieve.type(R.id.etCode, "000000")
        retrieve.tap(R.id.tvSubmit)
        waitToast(str(R.string.input_pwd_txt))
        retrieve.type(R.id.etPassword, "abc")
        retrieve.tap(R.id.tvSubmit)
        waitToast(str(R.string.input_right_pwd_txt))
        retrieve.type(R.id.etPassword, "abc123")
        retrieve.tap(R.id.tvSubmit)
        waitToast("验证码错误")
        assertFalse(retrieve.isFinishing)
    }

    /** The share SDK stand-in refuses every third-party login, so BindActivity is opened with the extras LoginActivity gives it. */
    @Test
    fun bindMobileAfterThirdPartyLogin() {
        val mobile = newMobile()
        // These extras mirror what a WeChat login would hand over. The uid and unionid embed the
        // mobile, so each run binds a fresh social account.
        val intent = Intent(RuntimeEnvironment.getApplication(), BindActivity::class.java)
            .putExtra("platformType", "Wechat").putExtra("platClientID", "wx-app").putExtra("uid", "wx-$mobile").putExtra("unionid", "u-$mobile")
        val bind = open(BindActivity::class.java, intent)
        bind.type(R.id.etMobile, mobile)
        bind.typeCaptcha()
        bind.tap(R.id.tvGetCode)
        waitToast("验证码已发送")
        bind.type(R.id.etCode, server.lastCode(mobile))
        bind.tap(R.id.tvRegister)
        // After binding, the screen closes and the app stores the member that the server returned.
        bind.waitClosed()
        val user = Gson().fromJson(SPUtils.userInfo, UserInfoBean::class.java)
        assertEquals(mobile, user.mobile)
        assertTrue(user.access_token.isNotEmpty())
        // the WeChat account now signs in as that member
        val again = post("/front/front/kf/socialbind", "platCode" to "Wechat", "platUID" to "wx-$mobile").getAsJsonObject("data")
        assertEquals(mobile, again.get("mobile").asString)
    }

    @Test
    fun bindInputChecks() {
        val bind = open(BindActivity::class.java)
        bind.type(R.id.etMobile, "1234")
        bind.tap(R.id.tvGetCode)
        waitToast(str(R.string.input_right_phone_txt))
        bind.tap(R.id.tvRegister)
        waitToast("请输入正确手机号")
        bind.type(R.id.etMobile, newMobile())
        bind.tap(R.id.tvGetCode)
        waitToast("请输入正确的验证码")
        bind.tap(R.id.tvRegister)
        waitToast(str(R.string.input_code_txt))
        // None of the refusals closes the screen or stores a member.
        assertFalse(bind.isFinishing || SPUtils.isLogin)
    }
}
