/*
 * Ties one car session to the stored summary. The first screen creates the DepotResume store and
 * registers a preferences listener. A change to the summary key redraws the top screen, and the
 * listener is removed when the session is destroyed.
 */
package fr.welsavan.workplan.auto;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

final class WorkplanSession extends Session {
    private DepotResume depot;

    private final SharedPreferences.OnSharedPreferenceChangeListener ecouteur =
        (preferences, cle) -> {
            // Other keys are ignored. invalidate makes the host ask the top screen for a fresh
            // template.
            if (DepotResume.CLE_RESUME.equals(cle)) {
                getCarContext()
                    .getCarService(ScreenManager.class)
                    .getTop()
                    .invalidate();
            }
        };

    WorkplanSession() {
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                // depot stays null when onCreateScreen never ran, and then there is no listener to
                // remove.
                if (depot != null) depot.arreterEcoute(ecouteur);
            }
        });
    }

    @Override
    public Screen onCreateScreen(Intent intent) {
        depot = new DepotResume(getCarContext());
        depot.ecouter(ecouteur);
        return new EcranJours(getCarContext(), depot);
    }
}
