/*
 * Lets native code ask the web app for a sync and wait for its answer. demander emits EVENEMENT to
 * the web listeners and stores one pending callback. The web side then calls signalerFin, which
 * runs that callback on the main thread. The state is static: a weak reference to the last loaded
 * instance and a single pending slot, so a new request replaces an earlier callback, which then
 * never fires.
 */
package fr.welsavan.workplan.auto;

import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.ref.WeakReference;

@CapacitorPlugin(name = "SynchronisationAuto")
public class SynchronisationAutoPlugin extends Plugin {
    static final String EVENEMENT = "demandeSynchronisation";

    interface Rappel {
        void fin(boolean succes, String message);
    }

    /**
     * Weak, so this static field does not keep a destroyed plugin instance alive.
     */
    private static WeakReference<SynchronisationAutoPlugin> actif = new WeakReference<>(null);
    private static final Handler FIL_PRINCIPAL = new Handler(Looper.getMainLooper());
    private static Rappel rappelEnAttente;

    @Override
    public void load() {
        actif = new WeakReference<>(this);
    }

    @Override
    protected void handleOnDestroy() {
        // Cleared only if this is still the registered instance, so a newer instance loaded in the
        // meantime stays active.
        if (actif.get() == this) actif = new WeakReference<>(null);
    }

    static boolean demander(Rappel rappel) {
        SynchronisationAutoPlugin plugin = actif.get();
        // false means nobody on the web side will answer, and the caller must finish the sync by
        // itself.
        if (plugin == null || !plugin.hasListeners(EVENEMENT)) return false;
        rappelEnAttente = rappel;
        plugin.notifyListeners(EVENEMENT, new JSObject());
        return true;
    }

    static void oublier(Rappel rappel) {
        // Identity comparison, so an older caller cannot cancel a newer request's callback.
        if (rappelEnAttente == rappel) rappelEnAttente = null;
    }

    @PluginMethod
    public void signalerFin(PluginCall call) {
        // A missing succes counts as a failure.
        boolean succes = Boolean.TRUE.equals(call.getBoolean("succes", false));
        String message = call.getString("message");
        // The callback is taken and cleared on the main thread, so it runs at most once. The JS
        // call is resolved at once and does not wait for it.
        FIL_PRINCIPAL.post(() -> {
            Rappel rappel = rappelEnAttente;
            rappelEnAttente = null;
            if (rappel != null) rappel.fin(succes, message);
        });
        call.resolve();
    }
}
