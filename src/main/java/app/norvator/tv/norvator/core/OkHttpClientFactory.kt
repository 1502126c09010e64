/*
 * Caches OkHttp clients in a map keyed by their three options, guarded by the object's lock.
 * Authenticated clients read tokenProvider on every request, so a token change reaches clients
 * that were already built. reset empties the map without touching the clients already handed out.
 */
package app.norvator.tv.norvator.core

import android.content.Context
import android.util.Log
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.io.File

/**
 * Shares one OkHttp client per kind of use; reset drops them, so the next request builds them
 * anew (after a logout or a change of server).
 */
object OkHttpClientFactory {

    private const val TAG = "OkHttp"
    /**
     * 20 MiB, which is 20,971,520 bytes.
     */
    private const val CACHE_SIZE = 20L * 1024 * 1024

    private val clients = HashMap<String, OkHttpClient>()

    /**
     * [authenticated] adds the session token of [tokenProvider] to each request, [cached] keeps
     * responses in the app's cache folder and [logged] logs each request line and status.
     */
    @Synchronized
    fun createClient(context: Context, authenticated: Boolean, cached: Boolean, logged: Boolean): OkHttpClient =
        clients.getOrPut("$authenticated/$cached/$logged") {
            // Keys are strings like "true/false/true", so each of the eight combinations gets at
            // most one client until reset.
            OkHttpClient.Builder().apply {
                if (authenticated) addInterceptor(Interceptor { chain ->
                    val token = tokenProvider()
                    val request = chain.request()
                    // A null or empty token sends the request unchanged, with no Authorization
                    // header.
                    chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("Authorization", "Bearer $token").build())
                })
                if (cached) cache(Cache(File(context.cacheDir, "http"), CACHE_SIZE))
                // Added after the token interceptor, so it sees the request that already carries
                // the header; it logs only the method, URL and status code.
                if (logged) addInterceptor(Interceptor { chain ->
                    val response = chain.proceed(chain.request())
                    Log.d(TAG, "${chain.request().method} ${chain.request().url} -> ${response.code}")
                    response
                })
            }.build()
        }

    /**
     * Where authenticated clients read the current session token from.
     */
    @Volatile
    var tokenProvider: () -> String? = { null }

    @Synchronized
    fun reset() {
        // Clients already handed out keep working; only later createClient calls build fresh ones.
        clients.clear()
    }
}
