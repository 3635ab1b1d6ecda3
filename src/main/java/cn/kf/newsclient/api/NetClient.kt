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
     * Every call builds a new Retrofit and OkHttpClient, so the returned services share no
     * connection pool; keep the result rather than calling this per request.
     */
    fun getApi(): NetApiService {
        return Retrofit.Builder()
                .baseUrl(RequestUrls.BASE_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
                .client(getOkHttpClient())
                .build()
                .create(NetApiService::class.java)
    }

    fun getApiPay(): PayApiService{
        return Retrofit.Builder()
            .baseUrl(RequestUrls.BASE_HOST_PAY)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(getOkHttpClient())
            .build()
            .create(PayApiService::class.java)
    }

    fun getSmallReporterApiService(): ReporterApiService{
        return Retrofit.Builder()
            .baseUrl(RequestUrls.Base_HOST_SMALL_REPORTER)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(getOkHttpClient())
            .build()
            .create(ReporterApiService::class.java)
    }

    private fun getOkHttpClient(): OkHttpClient{
        val builder=OkHttpClient.Builder().apply {
            addInterceptor(BaseInterceptor())
            // Each phase gets its own 30-second limit. None of them caps the whole call.
            connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            writeTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
            //本地dns缓存
            dns(OkHttpDns())
        }
        return builder.build()
    }
}
