package fr.welsavan.workplan.auto;

import android.content.Intent;
import android.net.Uri;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.versioning.CarAppApiLevels;

import java.util.Calendar;

/** Accès au système de la voiture pour les écrans. */
final class OutilsEcran {

    /** Limite de lignes utilisée quand la voiture ne peut pas la fournir (niveau d'API 1). */
    private static final int LIMITE_LISTE_PAR_DEFAUT = 6;

    private OutilsEcran() {
    }

    static String aujourdhui() {
        // Read fresh on each call, so a screen rebuilt after midnight moves to the new day.
        return PresentationAuto.enIso(Calendar.getInstance());
    }

    /**
     * Nombre maximal de lignes d'une liste pour cette voiture ; le
     * ConstraintManager n'existe qu'à partir du niveau d'API 2.
     */
    static int limiteListe(CarContext context) {
        // Below level 2 there is no ConstraintManager, so the fixed limit of 6 applies.
        if (context.getCarAppApiLevel() < CarAppApiLevels.LEVEL_2) {
            return LIMITE_LISTE_PAR_DEFAUT;
        }
        return context.getCarService(ConstraintManager.class)
                .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
    }

    static void naviguer(CarContext context, String uri) {
        lancer(context, CarContext.ACTION_NAVIGATE, uri, "Navigation indisponible");
    }

    static void appeler(CarContext context, String uri) {
        // ACTION_DIAL opens the dialer with the number filled in. It does not place the call
        // itself.
        lancer(context, Intent.ACTION_DIAL, uri, "Appel impossible");
    }

    private static void lancer(CarContext context, String action, String uri, String messageEchec) {
        try {
            // Confie l'action à l'application de navigation ou d'appel de la voiture.
            context.startCarApp(new Intent(action, Uri.parse(uri)));
        } catch (RuntimeException echec) {
            // Aucune application pour traiter l'intent, ou intent refusé :
            // on prévient le conducteur.
            CarToast.makeText(context, messageEchec, CarToast.LENGTH_LONG).show();
        }
    }
}
