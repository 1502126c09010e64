/*
 * Serves WebView requests from the app's packaged assets. shouldInterceptRequest walks the
 * activity's asset loader routes in order and takes the first route whose scheme, authority and
 * path prefix match. It then opens the rest of the path from the AssetManager. A request that
 * matches no route returns null, so the WebView loads it the usual way.
 */
package app.player;

import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.zip.GZIPInputStream;

import kotlin.jvm.internal.Intrinsics;

import tv.norvator.htmlapp.FullscreenActivity;

public final class AssetWebViewClient extends WebViewClient {
   public final FullscreenActivity activity;

   public AssetWebViewClient(FullscreenActivity activity) {
      this.activity = activity;
   }

   @Override
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      Intrinsics.checkNotNullParameter(view,  "view");
      Intrinsics.checkNotNullParameter(request,  "request");
      AssetLoader loader = this.activity.assetLoader;
      WebResourceResponse response = null;
      // The loader is a late-initialised activity property, so reaching this point before it is
      // set throws instead of going on.
      if(loader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("assetLoader");
         throw null;
      }

      Uri url = request.getUrl();
      for(PathRoute route : (List<PathRoute>) loader.routes) {
         boolean isHttp = url.getScheme().equals("http");
         String prefix = route.pathPrefix;
         AssetsHandler handler;
         // A route matches only an http or https URL, plain http only when httpAllowed is set, an
         // authority equal to route.authority, and a path that starts with pathPrefix.
         if(isHttp && !route.httpAllowed || !url.getScheme().equals("http") && !url.getScheme().equals("https")
               || !url.getAuthority().equals(route.authority) || !url.getPath().startsWith(prefix)) {
            handler = null;
         } else {
            handler = route.handler;
         }

         if(handler == null) {
            continue;
         }

         // replaceFirst reads the prefix as a regular expression and strips only its first match.
         // For example, prefix "/app" and path "/app/js/main.js" leave "/js/main.js".
         String path = url.getPath().replaceFirst(prefix, "");
         try {
            AssetReader reader = handler.reader;
            String assetPath;
            // One leading slash is dropped because AssetManager paths are relative, so
            // "/js/main.js" becomes "js/main.js". A lone "/" is kept as it is.
            if(path.length() > 1 && path.charAt(0) == '/') {
               assetPath = path.substring(1);
            } else {
               assetPath = path;
            }

            InputStream stream = reader.context.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
            // Files ending in .svgz are gzip-compressed and are unpacked while the WebView reads
            // them.
            InputStream body = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
            String guessed = URLConnection.guessContentTypeFromName(path);
            // A name with no known type falls back to text/plain.
            String mimeType = guessed == null ? "text/plain" : guessed;
            response = new WebResourceResponse(mimeType, null, body);
         } catch (IOException e) {
            // A missing or unreadable asset gives a response with no type and no body instead of
            // null, so the WebView does not load that URL itself.
            response = new WebResourceResponse(null, null, null);
         }
         // Only the first matching route is tried, even when opening the asset fails.
         break;
      }

      return response;
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
      Intrinsics.checkNotNullParameter(view,  "view");
      Intrinsics.checkNotNullParameter(req,  "req");
      // Returning false lets the WebView load every navigation itself.
      return false;
   }
}
