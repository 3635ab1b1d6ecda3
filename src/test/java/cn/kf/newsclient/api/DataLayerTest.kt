/*
 * Exercises the network layer and the view models without opening any activity. One server is
 * started for the whole class, and RetrofitSourceManager is pointed at it through a system
 * property that is set before each test and cleared after it. View-model calls post ViewState
 * values to MutableLiveData, await drains them by running the main looper, and success unwraps the
 * data. The last test chains the init keys, registration, login and member info, so the member
 * stored in SPUtils decides whether a token is sent.
 */
package cn.kf.newsclient.api

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.module.news.vmodel.HomeInfoVModel
import cn.kf.newsclient.module.stat.vmodel.LoginVModel
import cn.kf.newsclient.stubserver.NewsServer
import cn.kf.newsclient.util.CryptoUtil
import cn.kf.newsclient.util.SPUtils
import cn.kf.newsclient.util.ext.hostPre
import com.fenvoza.zvmodule.net.RetrofitSourceManager
import com.fenvoza.zvmodule.net.state.ViewState
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The data layer against the server stand-in (stubs/server): the server setting, the token header,
 * the password encryption and the view models' LiveData results.
 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    companion object {
        private lateinit var server: NewsServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // One server serves the whole class. It is started before the first test and stopped
            // after the last.
            server = NewsServer.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    @Before
    fun useServer() {
        // Each test reads the base URL from this property. userInfo is emptied so that every test
        // starts logged out.
        System.setProperty(RetrofitSourceManager.SERVER_PROPERTY, server.baseUrl)
        SPUtils.userInfo = ""
    }

    @After
    fun clearServer() {
        System.clearProperty(RetrofitSourceManager.SERVER_PROPERTY)
    }

    /** Runs the main looper until the LiveData holds a final (non-loading) state. */
    private fun <T> MutableLiveData<ViewState<T>>.await(): ViewState<T> {
        // Gives the server ten seconds to answer. Past that deadline the assert fails rather than
        // the loop spinning on.
        val end = System.currentTimeMillis() + 10_000
        while (value == null || value is ViewState.Loading) {
            assertTrue("no result from the server", System.currentTimeMillis() < end)
            // Results are posted to the main thread, so the looper has to run for value to change.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Clears the value after reading it, so the next await on the same LiveData waits for a
        // new answer. mLoginResult is awaited three times below.
        return value!!.also { value = null }
    }

    private fun <T> ViewState<T>.success(): T {
        assertTrue("expected success, got $this", this is ViewState.Success)
        return (this as ViewState.Success).data
    }

    @Test
    fun serverSettingSetsTheBaseUrl() {
        assertEquals(server.baseUrl, RetrofitSourceManager.getBaseUrl())
        // A path that starts with a slash gets the base URL in front of it, while an absolute URL
        // is left as it is.
        assertEquals(server.baseUrl + "/upload/a.png", "/upload/a.png".hostPre())
        assertEquals("http://other.example/a.png", "http://other.example/a.png".hostPre())
        System.clearProperty(RetrofitSourceManager.SERVER_PROPERTY)
        // With the property cleared, the base falls back to RequestUrls.BASE_HOST, and a path
        // without a leading slash gets one: a.png becomes BASE_HOST + /a.png.
        assertEquals(RequestUrls.BASE_HOST, RetrofitSourceManager.getBaseUrl())
        assertEquals(RequestUrls.BASE_HOST + "/a.png", "a.png".hostPre())
    }

    @Test
    fun servicesReachTheServer() {
        val config = runBlocking { NetClient.api.configInfo() }
        assertEquals("1", config.status)
        val channels = runBlocking { NetClient.api.getChannel() }
        assertTrue(channels.isNotEmpty())
        // a full URL on another host (as an @Url argument) is sent to the server as well
        val client = OkHttpClient.Builder().addInterceptor(BaseInterceptor()).build()
        val direct = client.newCall(Request.Builder().url("https://www.portal.example/front/front/pubinfo").build()).execute()
        assertEquals(200, direct.code())
    }

    @Test
    fun registerLoginAndTokenThroughViewModels() {
        val home = HomeInfoVModel()
        home.initLogin()
        // The init call returns the member key and IV that CryptoUtil uses to encrypt passwords.
        val keys = home.mInitEncroptResult.await().success()
        // Taking nanoTime modulo a million gives a suffix of at most six digits, so repeated runs
        // rarely reuse an address.
        val email = "dl${System.nanoTime() % 1_000_000}@test.example"
        val password = "secret123"

        val login = LoginVModel()
        login.sendEmail(email, "register")
        assertEquals("1", login.mMessageResult.await().success().status)
        val code = server.lastCode(email)
        assertNotNull(code)

        login.emailRegister(email, CryptoUtil.encrypt(password, keys.memberKey, keys.memberIv), code)
        assertEquals("1", login.mRegisterResult.await().success().status)

        // the server decrypts what was registered, so the plain password logs in as well
        login.normalLogin(email, password)
        assertTrue(login.mLoginResult.await().success().access_token.isNotEmpty())
        // A wrong password, encrypted the same way, must end in Fail rather than Success.
        login.normalLogin(email, CryptoUtil.encrypt("wrong-one", keys.memberKey, keys.memberIv))
        assertTrue(login.mLoginResult.await() is ViewState.Fail)
        login.normalLogin(email, CryptoUtil.encrypt(password, keys.memberKey, keys.memberIv))
        val user: UserInfoBean = login.mLoginResult.await().success()

        // without a stored member the token is missing and the server asks for a new login
        login.getMemberInfo()
        assertTrue(login.mUserInfoResult.await() is ViewState.TokenError)
        // Storing the login answer as JSON is what makes SPUtils.isLogin true and supplies the
        // token.
        SPUtils.userInfo = Gson().toJson(user)
        assertTrue(SPUtils.isLogin)
        login.getMemberInfo()
        assertEquals(email, login.mUserInfoResult.await().success().email)
    }
}
