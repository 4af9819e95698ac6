package fr.welsavan.workplan;

import androidx.car.app.versioning.CarAppApiLevels;
import androidx.car.app.testing.TestCarContext;

import fr.welsavan.workplan.auto.Voiture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Le démarrage de l'application (./demarrer) : le téléphone lance MainActivity, la partie
 * web enregistre le résumé donné dans CapacitorStorage, puis Android Auto lie le service
 * voiture et affiche son écran ; chaque touche (-Dtouches, séparées par « | ») va à l'écran
 * du dessus, dont on affiche ensuite l'écran, les toasts et les intents confiés à la voiture.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

    private int toastsVus;
    private int intentsVus;

    @Test
    public void demarrer() throws Exception {
        String resume = new String(Files.readAllBytes(Paths.get(System.getProperty("resume"))), StandardCharsets.UTF_8);
        String touches = System.getProperty("touches", "");
        try (ActivityController<MainActivity> telephone = Telephone.demarrer()) {
            TestCarContext voiture = Voiture.lancer(resume, CarAppApiLevels.getLatest());
            afficher(voiture, "Android Auto");
            for (String touche : touches.isEmpty() ? new String[0] : touches.split("\\|")) {
                try {
                    Voiture.toucher(voiture, touche);
                } catch (IllegalArgumentException absente) {
                    System.out.println(absente.getMessage());
                    return;
                }
                afficher(voiture, "Touché : " + touche);
            }
        }
    }

    private void afficher(TestCarContext voiture, String quoi) {
        System.out.println("=== " + quoi);
        System.out.print(Voiture.decrire(Voiture.gabarit(voiture)));
        List<CharSequence> toasts = Voiture.toasts(voiture);
        for (; toastsVus < toasts.size(); toastsVus++) {
            System.out.println("Toast : " + toasts.get(toastsVus));
        }
        for (; intentsVus < voiture.getStartCarAppIntents().size(); intentsVus++) {
            System.out.println("Intent confié à la voiture : " + voiture.getStartCarAppIntents().get(intentsVus).toUri(0));
        }
    }
}
