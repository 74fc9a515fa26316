/*
 * Builds the NetPageService on first use and rebuilds it only when the base-address property
 * changes. The getter is synchronized, so concurrent callers never build twice for the same
 * address.
 */
package com.prirevik.fd.base.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shop server's services. The server's address is the system property [BASE_URL], e.g.
 * `-Dfd.api.base=http://127.0.0.1:8080/`; the services are made again when it changes.
 */
class KApi {
    private var built: Pair<String, NetPageService>? = null

    val netPageService: NetPageService
        @Synchronized get() {
            // An unset property throws IllegalStateException on every access, including after an
            // earlier successful build.
            val url = System.getProperty(BASE_URL) ?: error("The system property $BASE_URL (the shop server's address) is not set")
            // The same address returns the cached service; a new address builds a new OkHttpClient
            // and a new service and replaces the cache.
            built?.let { if (it.first == url) return it.second }
            // Retrofit rejects a base address whose path does not end in "/".
            return Retrofit.Builder()
                .baseUrl(url)
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NetPageService::class.java)
                .also { built = url to it }
        }

    companion object {
        const val BASE_URL = "fd.api.base"

        @JvmField
        val instance = KApi()

        @JvmStatic
        fun getInstance() = instance
    }
}
