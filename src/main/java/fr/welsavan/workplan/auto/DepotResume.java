package fr.welsavan.workplan.auto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lit le résumé voiture dans le stockage partagé avec Capacitor et
 * le rend sous forme de {@link ResumeAuto}.
 */
final class DepotResume {

    /**
     * This must be the same preferences file the web side writes through Capacitor. Any other name
     * reads an empty file.
     */
    static final String FICHIER_PREFERENCES = "CapacitorStorage";
    /**
     * A missing key gives null, which is passed unchanged to ResumeAuto.lire.
     */
    static final String CLE_RESUME = "workplan.auto.v1";

    private final SharedPreferences preferences;

    DepotResume(Context context) {
        preferences = context.getSharedPreferences(FICHIER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences garde une copie en mémoire : la lecture reste
     * instantanée.
     */
    ResumeAuto lire() {
        return ResumeAuto.lire(preferences.getString(CLE_RESUME, null));
    }

    void ecouter(SharedPreferences.OnSharedPreferenceChangeListener ecouteur) {
        // Android ne retient un auditeur que par référence faible :
        // l'appelant doit en garder une référence.
        preferences.registerOnSharedPreferenceChangeListener(ecouteur);
    }

    void arreterEcoute(SharedPreferences.OnSharedPreferenceChangeListener ecouteur) {
        preferences.unregisterOnSharedPreferenceChangeListener(ecouteur);
    }
}
