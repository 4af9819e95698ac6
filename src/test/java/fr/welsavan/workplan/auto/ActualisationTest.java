/*
 * Tests the "Actualiser" button on the car home screen. Without a running phone activity the car
 * shows a toast at once. With MainActivity started, the car asks the phone to synchronise, then
 * waits for signalerFin from the web side or for a 45 second timeout. actualiserEnEcoute registers
 * the web listener before the touch, so the bridge has a callback to notify. signalerFin plays the
 * web part that ends the sync, and only the first outcome, reply or timeout, produces a toast.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.car.app.testing.TestCarContext;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

import fr.welsavan.workplan.MainActivity;
import fr.welsavan.workplan.Telephone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** « Actualiser » sur l'accueil de la voiture, avec le téléphone joint par le bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActualisationTest {

    /**
     * The listener is registered under callback id "ecoute". The test later finds that id in the
     * last evaluated script, which proves the touch reached the web side.
     */
    private static TestCarContext actualiserEnEcoute(Bridge bridge) throws Exception {
        Telephone.appelWeb(bridge, "SynchronisationAuto", "addListener", "ecoute",
                new JSObject().put("eventName", SynchronisationAutoPlugin.EVENEMENT));
        // The summary is minimal: generation time 1 and no days, opened at car API level 1.
        TestCarContext voiture = Voiture.lancer(Voiture.resume(1L, ""), 1);
        Voiture.toucher(voiture, "Actualiser");
        return voiture;
    }

    private static void signalerFin(Bridge bridge, JSObject options) throws Exception {
        Telephone.appelWeb(bridge, "SynchronisationAuto", "signalerFin", "fin", options);
    }

    @Test
    public void telephoneInjoignable() {
        TestCarContext voiture = Voiture.lancer(Voiture.resume(1L, ""), 1);
        Voiture.toucher(voiture, "Actualiser");
        // No Telephone.demarrer call here, so no phone side exists and the touch yields this toast
        // instead of the waiting screen.
        assertEquals(List.of("Ouvrez l'application sur le téléphone pour actualiser."), Voiture.toasts(voiture));
    }

    @Test
    public void leTelephoneSynchroniseEtRepond() throws Exception {
        try (ActivityController<MainActivity> telephone = Telephone.demarrer()) {
            Bridge bridge = telephone.get().getBridge();
            TestCarContext voiture = actualiserEnEcoute(bridge);
            String ecran = Voiture.decrire(Voiture.gabarit(voiture));
            // While waiting, the home screen shows the sync row and the button reads "En cours…".
            assertTrue(ecran, ecran.contains(" | Synchronisation en cours sur le téléphone…\n[En cours…] "));
            assertTrue(shadowOf(bridge.getWebView()).getLastEvaluatedJavascript().contains("\"callbackId\":\"ecoute\""));

            signalerFin(bridge, new JSObject().put("succes", true).put("message", "12 missions reçues"));
            assertEquals(List.of("12 missions reçues"), Voiture.toasts(voiture));
            // Once the reply arrives, the button label returns to "Actualiser".
            assertTrue(Voiture.decrire(Voiture.gabarit(voiture)).endsWith("[Actualiser] \n"));
        }
    }

    @Test
    public void sansReponseLAttenteCesseApres45Secondes() throws Exception {
        try (ActivityController<MainActivity> telephone = Telephone.demarrer()) {
            Bridge bridge = telephone.get().getBridge();
            TestCarContext voiture = actualiserEnEcoute(bridge);
            // At 44 seconds of main looper time there is still no toast, and one more second fires
            // the timeout. This pins the delay at 45 s to one second's precision.
            ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
            assertEquals(List.of(), Voiture.toasts(voiture));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(List.of("Le téléphone ne répond pas. Ouvrez l'application pour actualiser."),
                    Voiture.toasts(voiture));

            // A late reply after the timeout adds no second toast, so the count stays at 1.
            signalerFin(bridge, new JSObject().put("succes", true));
            assertEquals(1, Voiture.toasts(voiture).size());
        }
    }
}
