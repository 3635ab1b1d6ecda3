/*
 * Builds a TLS SSLSocketFactory that leaves every certificate check to the platform's default
 * X509TrustManager. It also provides a hostname verifier that delegates to HttpsURLConnection's
 * default verifier.
 */
package cn.kf.newsclient.util

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 使用系统默认证书校验和主机名校验的 https 设置（音频服务播放网络音频时用）
 */
object SSLSocketFactoryUtils {

    fun createSSLSocketFactory(): SSLSocketFactory {
        val context = SSLContext.getInstance("TLS")
        // Passing null key managers means no client certificate is offered.
        context.init(null, arrayOf(PlatformTrustManager()), SecureRandom())
        return context.socketFactory
    }

    class PlatformTrustManager : X509TrustManager {
        /**
         * Initialising with a null KeyStore loads the system's default certificate store. first()
         * throws if the factory returns no X509TrustManager.
         */
        private val platform: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            platform.checkClientTrusted(chain, authType)
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) =
            platform.checkServerTrusted(chain, authType)
        override fun getAcceptedIssuers(): Array<X509Certificate> = platform.acceptedIssuers
    }

    class PlatformHostnameVerifier : HostnameVerifier {
        /**
         * The default verifier is read once, when the object is constructed.
         */
        private val platform: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        override fun verify(hostname: String?, session: SSLSession?) = platform.verify(hostname, session)
    }
}
