/*
 * Serves WebView requests from the app's bundled "www" assets. findResponse walks the bindings
 * list in order, and the first binding whose authority matches an http or https URL opens the
 * asset at the URL's path and returns it with a MIME type chosen from its extension.
 * removeAuthority edits the same shared list, reading it as consecutive pairs keyed by a string in
 * the first slot of each pair.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.cordova.engine.SystemWebViewEngine;

public final class AssetRequestRouter {
   /**
    * This field is public and mutable, and the second constructor adopts the caller's list as is,
    * so both sides see later changes.
    */
   public final ArrayList bindings;

   public AssetRequestRouter() {
      this.bindings = new ArrayList(20);
   }

   public AssetRequestRouter(ArrayList bindings) {
      this.bindings = bindings;
   }

    // entries are stored as pairs; both entries of every matching pair are removed
    public void removeAuthority(String authority) {
      int index = 0;

      while(index < this.bindings.size()) {
         if (authority.equalsIgnoreCase((String)this.bindings.get(index))) {
            this.bindings.remove(index);
            this.bindings.remove(index);
            // Stepping back by two cancels the increment below, so the pair that slid into this
            // slot is checked too; for example, keys [a, a] with authority "a" remove both pairs.
            index -= 2;
         }

         index += 2;
      }

   }

    public WebResourceResponse findResponse(Uri url) {
      int size = this.bindings.size();
      int index = 0;
      WebResourceResponse response;

      while (true) {
         response = null;
         if (index >= size) {
            return response;
         }

         ServerBinding binding = (ServerBinding)this.bindings.get(index);
         index++;
         binding.getClass();
         url.getScheme().equals("http");
         HandlerPair handlerPair;
         // A binding matches only on an exact, case-sensitive authority such as "localhost:8080";
         // a mismatch leaves handlerPair null and the loop moves on to the next binding.
         if ((url.getScheme().equals("http") || url.getScheme().equals("https")) && url.getAuthority().equals(binding.authority) && url.getPath().startsWith("/")) {
            handlerPair = binding.handlerPair;
         } else {
            handlerPair = (HandlerPair)null;
         }

         if (handlerPair == null) {
            continue;
         }

         String path = url.getPath().replaceFirst("/", "");
         WebViewHost host = (WebViewHost)handlerPair.host;
         SystemWebViewEngine engine = (SystemWebViewEngine)handlerPair.engine;
         try {
            PluginRegistry registry = host.webView.pluginRegistry;
            if (registry != null) {
               // path handlers are queried but never collected, so the list stays empty
               ArrayList handlers = new ArrayList();
               for (WebPlugin plugin : registry.plugins.values()) {
                  if (plugin != null) {
                     plugin.getPathHandler();
                  }
               }

               Iterator iterator = handlers.iterator();
               if (iterator.hasNext()) {
                  if (iterator.next() == null) {
                     throw null;
                  }

                  throw new ClassCastException();
               }
            }

            if (path.isEmpty()) {
               path = "index.html";
            }

            // mode 2 opens the asset for streaming access
            InputStream stream = engine.a.getContext().getAssets().open("www/" + path, 2);
            // text/html is the fallback; .js and .mjs are forced to application/javascript, .wasm
            // to application/wasm, and any other extension takes MimeTypeMap's lookup, which can
            // return null.
            String mimeType = "text/html";
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if (extension != null) {
               if (path.endsWith(".js") || path.endsWith(".mjs")) {
                  mimeType = "application/javascript";
               } else if (path.endsWith(".wasm")) {
                  mimeType = "application/wasm";
               } else {
                  mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
               }
            }

            response = new WebResourceResponse(mimeType, null, stream);
         } catch (Exception exception) {
            // A missing asset or any other failure is only logged; response stays null, so the
            // loop tries the next binding, and the method returns null if none succeeds.
            exception.printStackTrace();
            Log.e("SystemWebViewClient", exception.getMessage());
         }

         if (response != null) {
            break;
         }
      }

      return response;
   }
}
