/*
 * Fetches a column list from a caller-supplied URL through the shared API client, returning the
 * list directly rather than wrapped.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.PrivteBean
import com.fenvoza.zvmodule.net.base.ZRepository

class CommonRepository : ZRepository() {
    suspend fun getColumnIn(url: String): List<PrivteBean> =
        apiSpecialRequest { NetClient.api.getColumnIn(url) }
}
