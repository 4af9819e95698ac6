package fr.welsavan.workplan;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Fait sous Robolectric la part du téléphone : le WebView du système, et la partie web
 * de l'application, qui parle au bridge Capacitor par son interface « androidBridge ».
 */
public final class Telephone {

    private Telephone() {
    }

    /** Démarre MainActivity comme Android, avec un WebView récent installé. */
    public static ActivityController<MainActivity> demarrer() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "131.0.6778.39";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Appel d'une méthode de plugin par la partie web ; rend le dernier script que le bridge
     * a renvoyé au WebView, une fois le fil des plugins et le fil principal au repos.
     */
    public static String appelWeb(Bridge bridge, String plugin, String methode, String idRappel, JSObject options)
            throws JSONException {
        MessageHandler web = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        web.postMessage(new JSObject()
                .put("type", "message")
                .put("callbackId", idRappel)
                .put("pluginId", plugin)
                .put("methodName", methode)
                .put("options", options)
                .toString());
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("CapacitorPlugins".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }
}
