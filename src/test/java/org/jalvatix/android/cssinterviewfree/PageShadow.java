/*
 * Stands in for WebView in Robolectric tests: loading an asset URL parses that file in a fresh
 * HtmlUnit client whose script engine exposes the view's bridge object, and later javascript: URLs
 * run on that same page. The loaded page is kept in a static field that the tests read directly,
 * so only one page is live at a time and each asset load closes the previous client. Calls from
 * script into the bridge go through reflection, with arguments converted by parameter type.
 */
package org.jalvatix.android.cssinterviewfree;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.*;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.JavaScriptEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Test helper: HtmlUnit renders the WebView's page from the app's assets, with the view's "android" bridge, and runs its javascript: URLs. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * Null until the first asset URL is loaded, then replaced by each later one.
     */
    static HtmlPage page;
    @RealObject WebView view;

    @Implementation
    protected void loadUrl(String url) {
        // The shadow records every URL, so getLastLoadedUrl in the tests sees script URLs as well
        // as asset loads.
        super.loadUrl(url);
        // Script URLs run on the current page and return early, so they never replace it.
        if (url.startsWith("javascript:")) { page.executeJavaScript(url.substring("javascript:".length())); return; }
        // Closing the old client shuts its windows and background JavaScript before a new page
        // takes its place.
        if (page != null) page.getWebClient().close();
        try (InputStream in = view.getContext().getAssets().open(url.substring("file:///android_asset/".length()))) {
            WebClient client = new WebClient();
            // The engine has to be set before the HTML loads, because HtmlUnit initializes the
            // window's scope, and with it the bridge, during the load.
            client.setJavaScriptEngine(new BridgeEngine(client, getJavascriptInterface("android")));
            page = (HtmlPage) client.loadHtmlCodeIntoCurrentWindow(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Puts each @JavascriptInterface method of the bridge on the page's window as android.name(...). */
    static class BridgeEngine extends JavaScriptEngine {
        final Object bridge;

        BridgeEngine(WebClient client, Object bridge) { super(client); this.bridge = bridge; }

        @Override
        public void initialize(WebWindow window, Page page) {
            super.initialize(window, page);
            registerWindowAndMaybeStartEventLoop(window); // loadHtmlCodeIntoCurrentWindow starts no timers
            getContextFactory().call(cx -> {
                Scriptable scope = window.getScriptableObject();
                Scriptable android = cx.newObject(scope);
                // getDeclaredMethods lists only methods declared by the bridge's own class, not
                // inherited ones.
                for (Method m : bridge.getClass().getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(JavascriptInterface.class)) continue;
                    m.setAccessible(true);
                    android.put(m.getName(), android, new BaseFunction() {
                        @Override
                        public Object call(Context cx, Scriptable scope, Scriptable self, Object[] args) {
                            // Each int parameter gets the script number truncated toward zero (3.7
                            // gives 3); any other parameter gets the argument as a string. Extra
                            // script arguments are ignored, and the script must pass at least as
                            // many as the method has parameters.
                            Object[] values = new Object[m.getParameterCount()];
                            for (int i = 0; i < values.length; i++)
                                values[i] = m.getParameterTypes()[i] == int.class ? (Object) (int) Context.toNumber(args[i]) : Context.toString(args[i]);
                            try {
                                Object result = m.invoke(bridge, values);
                                // A void or null result becomes undefined in script; any other
                                // result is handed back as the Java object.
                                return result == null ? Undefined.instance : result;
                            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
                        }
                    });
                }
                // The object is placed on the window only after all its methods are attached.
                ScriptableObject.putProperty(scope, "android", android);
                return null;
            });
        }
    }
}
