/*
 * Loads the member's profile and uploads a new avatar image, both through apiNormalRequest and the
 * shared API client. Each request carries the current site ID from SPUtils. The avatar upload
 * first turns a mixed map of strings and a File into request bodies before calling the API.
 */
package cn.kf.newsclient.api.repository

import cn.kf.newsclient.api.NetClient
import cn.kf.newsclient.entity.UploadAvatorResult
import cn.kf.newsclient.entity.UserInfoBean
import cn.kf.newsclient.util.RetrofitRequestBodyUtil
import cn.kf.newsclient.util.SPUtils
import com.fenvoza.zvmodule.net.base.BaseResponse
import com.fenvoza.zvmodule.net.base.ZRepository
import java.io.File

class UserInfoRepository : ZRepository() {
    suspend fun getMemberInfo(): BaseResponse<UserInfoBean> =
        apiNormalRequest {
            // Both extra-loading flags are sent as the string true so the profile includes those
            // parts.
            val map = mapOf("siteID" to SPUtils.getSiteId(), "loadCollect" to "true", "loadextend" to "true")
            NetClient.api.getMemberInfo(map)
        }

    suspend fun uploadAvatar(imgFile: File): BaseResponse<UploadAvatorResult> =
        apiNormalRequest {
            // multipart body: site id plus the avatar image file
            val map = RetrofitRequestBodyUtil.getRequestBodyMap(
                mapOf("siteID" to SPUtils.getSiteId(), "file" to imgFile)
            )
            NetClient.api.uploadAvatar(map)
        }

}
