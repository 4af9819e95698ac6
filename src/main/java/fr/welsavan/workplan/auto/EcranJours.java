/*
 * Car home screen: one row per day for the first JOURS_ACCUEIL days from today, one row counting
 * the missions of the next JOURS_SUIVANTS days, and a freshness row. The refresh action passes a
 * callback to SynchronisationAutoPlugin.demander and posts a timeout on the main looper to end the
 * wait. The actualisationEnCours flag is read by the callback, the timeout, each template build
 * and the action. Each change of it is followed by invalidate() to redraw. A lifecycle observer
 * cancels the timeout and unregisters the callback when the screen is destroyed.
 */
package fr.welsavan.workplan.auto;

import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Accueil voiture : les quatre prochains jours, puis un accès aux six
 * jours suivants.
 *
 * L'actualisation demande une synchronisation au téléphone et attend
 * sa réponse, au plus {@link #DELAI_REPONSE_MS} millisecondes.
 */
final class EcranJours extends Screen {

    /**
     * 45_000 ms is 45 seconds of waiting for the phone.
     */
    private static final long DELAI_REPONSE_MS = 45_000;

    private final DepotResume depot;
    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler filPrincipal = new Handler(Looper.getMainLooper());

    /**
     * True from a successful demander() call until terminerActualisation runs; it blocks repeated
     * requests and switches the texts and the action title.
     */
    private boolean actualisationEnCours;

    /** Appelé quand le téléphone a terminé la synchronisation. */
    private final SynchronisationAutoPlugin.Rappel rappel = (reussi, message) -> {
        // An answer that arrives after the timeout, or with no request pending, is ignored.
        if (!actualisationEnCours) {
            return;
        }
        terminerActualisation(PresentationAuto.finActualisation(reussi, message));
    };

    /** Si le téléphone ne répond pas, l'attente cesse quand même. */
    private final Runnable delaiEcoule = () -> {
        // Unregisters first, so a late phone answer no longer reaches this screen.
        SynchronisationAutoPlugin.oublier(rappel);
        terminerActualisation("Le téléphone ne répond pas. Ouvrez l'application pour actualiser.");
    };

    EcranJours(CarContext context, DepotResume depot) {
        super(context);
        this.depot = depot;
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(LifecycleOwner owner) {
                // L'écran détruit ne doit plus attendre ni recevoir de réponse.
                filPrincipal.removeCallbacks(delaiEcoule);
                SynchronisationAutoPlugin.oublier(rappel);
            }
        });
    }

    @Override
    public Template onGetTemplate() {
        ResumeAuto resume = depot.lire();

        // With an empty summary, a message replaces the day rows, and its body follows the refresh
        // state.
        if (resume.estVide()) {
            String corps = actualisationEnCours
                    ? "Synchronisation en cours sur le téléphone…"
                    : "Ouvrez l'application sur le téléphone pour charger le planning.";
            MessageTemplate.Builder gabarit = new MessageTemplate.Builder(corps)
                    .setTitle("Workplan")
                    .setHeaderAction(Action.APP_ICON);
            // Le bouton d'actualisation reste proposé même sans données.
            gabarit.addAction(actionActualiser());
            return gabarit.build();
        }

        String aujourdhui = OutilsEcran.aujourdhui();
        ItemList.Builder liste = new ItemList.Builder();
        // Offset 0 is today; each row gets the date shifted by its offset from today's string.
        for (int decalage = 0; decalage < PresentationAuto.JOURS_ACCUEIL; decalage++) {
            liste.addItem(ligneJour(this, depot, resume, PresentationAuto.ajouterJours(aujourdhui, decalage)));
        }

        // Only the mission total of the later days appears here; EcranJoursSuivants lists them
        // over the same offset range, so both loops must change together.
        int missionsSuivantes = 0;
        for (int decalage = PresentationAuto.JOURS_ACCUEIL;
                decalage < PresentationAuto.JOURS_ACCUEIL + PresentationAuto.JOURS_SUIVANTS; decalage++) {
            missionsSuivantes += resume.jour(PresentationAuto.ajouterJours(aujourdhui, decalage)).missions.size();
        }
        liste.addItem(new Row.Builder()
                .setTitle("Jours suivants")
                .addText(PresentationAuto.nombreMissions(missionsSuivantes))
                .setBrowsable(true)
                .setOnClickListener(() -> getScreenManager()
                        .push(new EcranJoursSuivants(getCarContext(), depot)))
                .build());

        // One timestamp feeds both calls, so the title and the stale hint agree.
        long maintenant = System.currentTimeMillis();
        Row.Builder fraicheur = new Row.Builder()
                .setTitle(PresentationAuto.fraicheur(resume.genereLe, maintenant));
        // The in-progress hint takes precedence over the stale-data hint.
        if (actualisationEnCours) {
            fraicheur.addText("Synchronisation en cours sur le téléphone…");
        } else if (PresentationAuto.estAncien(resume.genereLe, maintenant)) {
            fraicheur.addText("Touchez « Actualiser », ou ouvrez l'application sur le téléphone.");
        }
        liste.addItem(fraicheur.build());

        return new ListTemplate.Builder()
                .setTitle("Workplan")
                .setHeaderAction(Action.APP_ICON)
                .setSingleList(liste.build())
                .setActionStrip(new ActionStrip.Builder()
                        .addAction(actionActualiser())
                        .build())
                .build();
    }

    /** Ligne d'un jour, partagée avec {@link EcranJoursSuivants}. */
    static Row ligneJour(Screen ecran, DepotResume depot, ResumeAuto resume, String date) {
        // Static, and given the screen explicitly, so that EcranJoursSuivants builds identical
        // rows whose taps push through its own screen manager.
        JourAuto jour = resume.jour(date);
        return new Row.Builder()
                .setTitle(PresentationAuto.libelleJour(date, OutilsEcran.aujourdhui()))
                .addText(PresentationAuto.detailJour(jour.missions.size(), jour.aDesNotes()))
                .setBrowsable(true)
                .setOnClickListener(() -> ecran.getScreenManager()
                        .push(new EcranJour(ecran.getCarContext(), depot, date)))
                .build();
    }

    private Action actionActualiser() {
        return new Action.Builder()
                .setTitle(actualisationEnCours ? "En cours…" : "Actualiser")
                .setOnClickListener(this::actualiser)
                .build();
    }

    private void actualiser() {
        if (actualisationEnCours) {
            // Une seule demande à la fois.
            return;
        }
        // When demander() returns false, the driver is told to open the phone app, and neither the
        // flag nor the timeout is set.
        if (!SynchronisationAutoPlugin.demander(rappel)) {
            CarToast.makeText(getCarContext(), "Ouvrez l'application sur le téléphone pour actualiser.", CarToast.LENGTH_LONG).show();
            return;
        }
        actualisationEnCours = true;
        // Sans réponse du téléphone, l'attente s'arrête après le délai.
        filPrincipal.postDelayed(delaiEcoule, DELAI_REPONSE_MS);
        // Affiche l'état « En cours… ».
        invalidate();
    }

    /**
     * Shared ending for both the answer and the timeout. It clears the flag and cancels any
     * pending timeout, which does nothing if the timeout already ran. It then shows the message
     * and redraws.
     */
    private void terminerActualisation(String message) {
        actualisationEnCours = false;
        filPrincipal.removeCallbacks(delaiEcoule);
        CarToast.makeText(getCarContext(), message, CarToast.LENGTH_LONG).show();
        invalidate();
    }
}
