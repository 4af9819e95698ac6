/*
 * Checks the bridge between the car side and the web side for automatic synchronisation: a request
 * only goes out while a web listener is registered, reaches that listener as a JavaScript event,
 * and the web page's end report reaches the waiting callback on the main thread. The test runs in
 * a fixed order because each step relies on what the step before left pending or consumed.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

import fr.welsavan.workplan.MainActivity;
import fr.welsavan.workplan.Telephone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationAutoPluginTest {

    /**
     * Records each call to the callback as "success message" in arrival order, so one list can be
     * compared against the expected calls.
     */
    private final List<String> fins = new ArrayList<>();
    /**
     * Adds a suffix when the callback runs off the main looper, so any delivery on another thread
     * makes the list comparisons fail.
     */
    private final SynchronisationAutoPlugin.Rappel rappel = (succes, message) ->
            fins.add(succes + " " + message + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (hors du fil principal)"));

    /**
     * Sends the web page's end report as a plugin call under the given callback id and returns
     * what the bridge answers.
     */
    private static String signalerFin(Bridge bridge, String id, JSObject options) throws Exception {
        return Telephone.appelWeb(bridge, "SynchronisationAuto", "signalerFin", id, options);
    }

    @Test
    public void demandeAuxEcouteursWebEtFinSignalee() throws Exception {
        try (ActivityController<MainActivity> activite = Telephone.demarrer()) {
            Bridge bridge = activite.get().getBridge();
            // With no web listener registered yet, the request is refused.
            assertFalse(SynchronisationAutoPlugin.demander(rappel));

            Telephone.appelWeb(bridge, "SynchronisationAuto", "addListener", "ecoute",
                    new JSObject().put("eventName", SynchronisationAutoPlugin.EVENEMENT));
            assertTrue(SynchronisationAutoPlugin.demander(rappel));
            // The event goes out through the main looper; idling it lets the WebView evaluate the
            // JavaScript before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(bridge.getWebView()).getLastEvaluatedJavascript().contains("\"callbackId\":\"ecoute\""));

            String fin = signalerFin(bridge, "fin1", new JSObject().put("succes", true).put("message", "12 missions"));
            assertTrue(fin, fin.contains("\"callbackId\":\"fin1\"") && fin.contains("\"success\":true"));
            // A second report for the same request adds nothing, so the callback fires once per
            // request.
            signalerFin(bridge, "fin2", new JSObject().put("succes", true));
            assertEquals(List.of("true 12 missions"), fins);

            assertTrue(SynchronisationAutoPlugin.demander(rappel));
            // An empty report yields "false null": a missing success flag counts as failure and a
            // missing message stays null.
            signalerFin(bridge, "fin3", new JSObject());
            assertEquals(List.of("true 12 missions", "false null"), fins);

            assertTrue(SynchronisationAutoPlugin.demander(rappel));
            // Forgetting the callback drops the pending request, so the later report reaches no
            // one and the list stays at two entries.
            SynchronisationAutoPlugin.oublier(rappel);
            signalerFin(bridge, "fin4", new JSObject().put("succes", true));
            assertEquals(2, fins.size());
        }
        // Once the activity is closed, its listener no longer counts and requests are refused
        // again.
        assertFalse(SynchronisationAutoPlugin.demander(rappel));
    }
}
