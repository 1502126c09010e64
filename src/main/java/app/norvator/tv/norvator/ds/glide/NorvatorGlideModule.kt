/*
 * Glide configuration that sends every GlideUrl image download through an OkHttp client from
 * OkHttpClientFactory. The @GlideModule annotation lets Glide's annotation processor pick up this
 * AppGlideModule.
 */
package app.norvator.tv.norvator.ds.glide

import android.content.Context

import app.norvator.tv.norvator.core.OkHttpClientFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule

import java.io.InputStream

@GlideModule
class NorvatorGlideModule : AppGlideModule() {
    /**
     * Left empty, so Glide's default options stay in effect.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace drops Glide's built-in GlideUrl-to-InputStream loaders and registers only the
        // OkHttp-backed factory.
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(OkHttpClientFactory.createClient(context, false, true, false))
        )
    }
}
