/*
 * Builds the app's three Retrofit services, one per host from RequestUrls, and creates each one
 * lazily on first access. Every service gets a fresh client from getOkHttpClient, so all requests
 * pass through BaseInterceptor, resolve hosts through OkHttpDns and share the same 30-second
 * timeouts. Responses go to the scalars converter first and then to Gson.
 */
package cn.kf.newsclient.api

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object NetClient {
    /**
     * 请求超时
     */
    private const val TIME_OUT=30

    /**
     * Each service is built once, on first use, with its own Retrofit and OkHttpClient, so the
     * three services share no connection pool.
     */
    val api: NetApiService by lazy {
        // Retrofit tries converters in the order they were added; the scalars factory only takes
        // plain String and primitive bodies, so BaseResponse types fall through to Gson.
        Retrofit.Builder()
                .baseUrl(RequestUrls.BASE_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .client(getOkHttpClient())
                .build()
                .create(NetApiService::class.java)
    }

    val apiPay: PayApiService by lazy {
        Retrofit.Builder()
            .baseUrl(RequestUrls.BASE_HOST_PAY)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(getOkHttpClient())
            .build()
            .create(PayApiService::class.java)
    }

    val smallReporterApiService: ReporterApiService by lazy {
        Retrofit.Builder()
            .baseUrl(RequestUrls.Base_HOST_SMALL_REPORTER)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(getOkHttpClient())
            .build()
            .create(ReporterApiService::class.java)
    }

    /**
     * Returns a new client on each call. Connect, read and write each get TIME_OUT seconds on
     * their own, not as a shared total.
     */
    private fun getOkHttpClient(): OkHttpClient{
        val builder=OkHttpClient.Builder().apply {
            addInterceptor(BaseInterceptor())
            connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            //本地dns缓存
            dns(OkHttpDns())
        }
        return builder.build()
    }
}
