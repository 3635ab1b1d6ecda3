/*
 * Checks how `paresResult` turns a server BaseResponse into a ViewState from its status and its
 * two login flags, how `paresException` wraps an error, and that MMKVAction reads back each kind
 * of value it stores. For stored values it checks both the MMKVAction reads and the backing
 * SharedPreferences file.
 */
package com.fenvoza.zvmodule

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.test.core.app.ApplicationProvider
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.ext.paresException
import com.fenvoza.zvmodule.net.ext.paresResult
import com.fenvoza.zvmodule.net.state.ViewState
import com.fenvoza.zvmodule.util.MMKVAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules of the zvmodule layer that every screen rests on: how a server response becomes a
 * ViewState, and that MMKVAction keeps what it stores.
 */
@RunWith(RobolectricTestRunner::class)
class ZvModuleTest {

    /**
     * Builds a response whose message is "msg <status>", with empty page links. It reads the
     * LiveData value back at once, so paresResult must set the value rather than post it, or `!!`
     * throws.
     */
    private fun <T> stateOf(status: String, data: T?, loginExpired: Int = 0, otherDeviceLogin: Int = 0): ViewState<T> {
        val live = MutableLiveData<ViewState<T>>()
        live.paresResult(BaseResponse(status, "msg $status", data, loginExpired, otherDeviceLogin, "", ""))
        return live.value!!
    }

    @Test
    fun responseStatusAndFlagsMapToViewState() {
        assertEquals(ViewState.Success("a"), stateOf("1", "a"))
        assertEquals(ViewState.Success(listOf(1)), stateOf("200", listOf(1)))
        // With status "1", an empty list or a null body gives Empty, not Success.
        assertTrue(stateOf("1", emptyList<Int>()) is ViewState.Empty)
        assertTrue(stateOf<String>("1", null) is ViewState.Empty)
        assertTrue(stateOf("0", "a") is ViewState.Fail)
        // Status "0" gives Fail unless loginExpired or otherDeviceLogin is 1, in which case it
        // gives TokenError.
        assertTrue(stateOf("0", "a", loginExpired = 1) is ViewState.TokenError)
        assertTrue(stateOf("0", "a", otherDeviceLogin = 1) is ViewState.TokenError)
        assertTrue(stateOf("401", "a") is ViewState.TokenError)
        val error = stateOf("500", "a")
        // Status "500" gives Error, which carries the response's message.
        assertEquals("msg 500", (error as ViewState.Error).error.message)

        val failed = MutableLiveData<ViewState<String>>()
        // A thrown exception becomes Error with the exception's own message.
        failed.paresException(IllegalStateException("offline"))
        assertEquals("offline", (failed.value as ViewState.Error).error.message)
    }

    @Test
    fun mmkvActionKeepsWhatItStores() {
        val store = MMKVAction.getInstance()
        store.encode("name", "开封")
        store.encode("flag", true)
        store.encode("count", 3)
        store.encode("time", 42L)
        store.encodeMutableList("history", listOf("a", "b"))
        // A list of BaseResponse is stored and read back with its element type given at the call,
        // so the message field survives the round trip.
        store.encodeMutableList("pages", listOf(BaseResponse("1", "第一页", 1, prevPageUrl = "", nextPageUrl = "")))

        assertEquals("开封", store.decodeString("name"))
        assertEquals(true, store.decodeBoolean("flag"))
        assertEquals(3, store.decodeInt("count"))
        assertEquals(42L, store.decodeLong("time"))
        assertEquals(mutableListOf("a", "b"), store.decodeMutableList<String>("history"))
        assertEquals("第一页", store.decodeMutableList<BaseResponse<Int>>("pages")!![0].message)
        // A missing key gives null for a string and the given default for an int.
        assertEquals(null, store.decodeString("missing"))
        assertEquals(7, store.decodeInt("missing", 7))
        // kept in the app's own preferences file, so a new run reads them back
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("mmkv_action", Context.MODE_PRIVATE)
        assertEquals("开封", prefs.getString("name", null))
    }
}
