/*
 * Lists the days after the home screen's first JOURS_ACCUEIL days, up to JOURS_ACCUEIL +
 * JOURS_SUIVANTS, counted from today on each template build. Rows come from EcranJours.ligneJour,
 * so they look and behave like the home rows and open EcranJour.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Template;

/** Les six jours qui suivent les quatre du haut. */
final class EcranJoursSuivants extends Screen {

    private final DepotResume depot;

    EcranJoursSuivants(CarContext context, DepotResume depot) {
        super(context);
        this.depot = depot;
    }

    @Override
    public Template onGetTemplate() {
        ResumeAuto resume = depot.lire();
        String aujourdhui = OutilsEcran.aujourdhui();
        ItemList.Builder liste = new ItemList.Builder();
        // This is the same offset range the home screen sums for its "Jours suivants" count, so
        // both must change together.
        for (int decalage = PresentationAuto.JOURS_ACCUEIL;
                decalage < PresentationAuto.JOURS_ACCUEIL + PresentationAuto.JOURS_SUIVANTS; decalage++) {
            liste.addItem(EcranJours.ligneJour(this, depot, resume, PresentationAuto.ajouterJours(aujourdhui, decalage)));
        }
        return new ListTemplate.Builder()
                .setTitle("Jours suivants")
                .setHeaderAction(Action.BACK)
                .setSingleList(liste.build())
                .build();
    }
}
