// Stand-in for androidx.webkit's WebViewGlueCommunicator lookup of the WebView APK's support-library glue.
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

public final class WebViewGlueLoader {
    /**
     * Calls the glue's static createWebViewProviderFactory(); throws ClassNotFoundException when
     * the WebView provider has no support-library glue (as under Robolectric).
     */
    public static InvocationHandler loadHandler()
            throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                WebViewGlueLoader.class.getClassLoader());
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }
}
