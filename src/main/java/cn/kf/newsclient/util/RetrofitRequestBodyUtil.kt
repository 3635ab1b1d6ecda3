/*
 * Turns a parameter map into Retrofit multipart parts. Files become file parts, and every other
 * value becomes a text/plain part.
 */
package cn.kf.newsclient.util

import java.io.File
import java.net.URLConnection
import okhttp3.MediaType
import okhttp3.RequestBody

object RetrofitRequestBodyUtil {

    /**
     * 表单参数转成 @PartMap：文件（File、File 数组或列表）按文件名上传，其他值转成文字
     */
    fun getRequestBodyMap(params: Map<String, Any?>): Map<String, RequestBody> {
        // LinkedHashMap keeps the parts in the parameters' order.
        val map = LinkedHashMap<String, RequestBody>()
        // Non-File elements inside arrays or lists are dropped, and a null value becomes an empty
        // text part.
        params.forEach { (key, value) ->
            when (value) {
                is File -> map.putFile(key, value)
                is Array<*> -> value.filterIsInstance<File>().forEach { map.putFile(key, it) }
                is Iterable<*> -> value.filterIsInstance<File>().forEach { map.putFile(key, it) }
                else -> map[key] = RequestBody.create(MediaType.parse("text/plain"), value?.toString() ?: "")
            }
        }
        return map
    }

    private fun MutableMap<String, RequestBody>.putFile(key: String, file: File) {
        // The content type is guessed from the extension, with octet-stream as the fallback. Two
        // files with the same name under one key produce the same map key, so the later one
        // replaces the earlier.
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        // 键里带上 filename，这一部分才按文件上传
        this["$key\"; filename=\"${file.name}"] = RequestBody.create(MediaType.parse(type), file)
    }
}
