/*
 * Keeps process-wide references to the current and previous meeting manager, and lazily builds
 * shared OkHttp clients. Both manager properties hold weak references, so a manager nothing else
 * holds can be collected and then reads back as null. Assigning meetingManager first moves the old
 * value into lastMeetingManager. The two HTTP clients are cached in fields. The custom DNS client
 * starts from the default client's settings when that client already exists. getDefaultClient
 * hands out the custom client when only that one exists.
 */
package com.obravex.meeting.impl.utils

import android.text.TextUtils
import com.obravex.meeting.impl.AMSDKMeetingManagerImpl
import okhttp3.Dns
import okhttp3.OkHttpClient
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KProperty

object AMSDKInstanceHolder {
    var meetingManager: AMSDKMeetingManagerImpl? by InstanceDelegate()
    var lastMeetingManager: AMSDKMeetingManagerImpl? by LastInstanceDelegate()

    private var defaultClient: OkHttpClient? = null
    private var customDnsClient: OkHttpClient? = null

    private class InstanceDelegate {
        private var reference: WeakReference<AMSDKMeetingManagerImpl>? = null

        operator fun getValue(thisRef: AMSDKInstanceHolder, property: KProperty<*>): AMSDKMeetingManagerImpl? {
            return reference?.get()
        }

        /**
         * The previous instance is read before reference is replaced, so lastMeetingManager gets
         * the old manager. Assigning the same manager twice makes it both current and last.
         * Assigning null leaves last pointing at what was current.
         */
        operator fun setValue(thisRef: AMSDKInstanceHolder, property: KProperty<*>, value: AMSDKMeetingManagerImpl?) {
            lastMeetingManager = reference?.get()
            reference = if (value == null) null else WeakReference<AMSDKMeetingManagerImpl>(value)
        }
    }
    private class LastInstanceDelegate {
        private var reference: WeakReference<AMSDKMeetingManagerImpl>? = null

        operator fun getValue(thisRef: AMSDKInstanceHolder, property: KProperty<*>): AMSDKMeetingManagerImpl? {
            return reference?.get()
        }

        operator fun setValue(thisRef: AMSDKInstanceHolder, property: KProperty<*>, value: AMSDKMeetingManagerImpl?) {
            reference = if (value == null) null else WeakReference<AMSDKMeetingManagerImpl>(value)
        }
    }

    /**
     * The client is built only once, so the flag matters only on the first call. Later calls
     * return the cached client whatever they pass.
     */
    fun getCustomDnsClient(useTestServerHost: Boolean): OkHttpClient? {
        if (customDnsClient == null) {
            customDnsClient = createOkHttpClient(useTestServerHost, defaultClient)
        }
        return customDnsClient
    }

    /**
     * Returns the default client if it exists, otherwise an already built custom client. A plain
     * client without DNS overrides is built only when neither exists.
     */
    fun getDefaultClient(): OkHttpClient? {
        if (defaultClient != null) return defaultClient
        if (customDnsClient != null) return customDnsClient
        if (defaultClient == null) {
            defaultClient = createOkHttpClient(false, null)
        }
        return defaultClient
    }

    private fun createOkHttpClient(
        useTestServerHost: Boolean,
        inner: OkHttpClient?
    ): OkHttpClient {
        // Forwards every check to the first X509 trust manager from the platform's default
        // factory. That factory is initialised with the default key store by passing null.
        val trustManager = object : X509TrustManager {
            // Delegates certificate checks to the platform's default trust store
            private val systemTrustManager: X509TrustManager = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
                .filterIsInstance<X509TrustManager>()
                .first()

            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                systemTrustManager.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                systemTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = systemTrustManager.acceptedIssuers
        }
        val trustManagers = arrayOf<X509TrustManager>(trustManager)
        // Building from inner copies its settings, such as DNS and timeouts, and the calls below
        // are then applied over them.
        val builder = inner?.newBuilder() ?: OkHttpClient.Builder()
        if (useTestServerHost) {
            val map = mapOf(
                "alimeeting.alibaba-inc.com" to "140.205.215.168",
                "alimeeting-rtc.alibaba-inc.com" to "140.205.173.181",
                "alimeetingclient.alibaba-inc.com" to "140.205.215.168",
                "alimeetingcm.alibaba-inc.com" to "140.205.215.168"
            )

            // Resolves the listed hosts to fixed addresses, everything else through the system resolver
            builder.dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> {
                    val ip = map.get(hostname)

                    // For a literal address, getAllByName parses it without a network lookup.
                    return if (!TextUtils.isEmpty(ip)) {
                        listOf<InetAddress>(*InetAddress.getAllByName(ip))
                    } else {
                        Dns.SYSTEM.lookup(hostname)
                    }
                }
            })
        }


        var sslSocketFactory: SSLSocketFactory? = null
        try {
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(null, trustManagers, SecureRandom())
            sslSocketFactory = ssl.socketFactory
        } catch (ignore: GeneralSecurityException) {

        }

        // Connect, read and write timeouts are each capped at ten seconds. Redirects are followed,
        // including ones that switch between HTTP and HTTPS.
        return builder.connectTimeout(
                10, TimeUnit.SECONDS
            ).readTimeout(
                10, TimeUnit.SECONDS
            ).writeTimeout(10, TimeUnit.SECONDS)
            .followRedirects(true).followSslRedirects(true).sslSocketFactory(
                sslSocketFactory,
                trustManagers[0]
            )
            .build()
    }
}
