/*
 * Shows the notes of one day, re-read from the stored summary on each build, with the relative day
 * label in the title. A message is shown instead when the day no longer has notes, which can
 * happen when the summary changes while this screen stays on the stack.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.versioning.CarAppApiLevels;

/** Les notes d'un jour, en texte long si la voiture le permet. */
final class EcranNotes extends Screen {

    private final DepotResume depot;
    private final String date;

    EcranNotes(CarContext context, DepotResume depot, String date) {
        super(context);
        this.depot = depot;
        this.date = date;
    }

    @Override
    public Template onGetTemplate() {
        String notes = depot.lire().jour(date).notes;
        // A fixed prefix is joined to the day label, which is computed against today.
        String titre = "Notes · " + PresentationAuto.libelleJour(date, OutilsEcran.aujourdhui());
        if (notes == null) {
            return new MessageTemplate.Builder("Ce jour n'a plus de notes.")
                    .setTitle(titre)
                    .setHeaderAction(Action.BACK)
                    .build();
        }
        // LongMessageTemplate exige le niveau d'API 2 : repli sur le gabarit court en dessous.
        if (getCarContext().getCarAppApiLevel() >= CarAppApiLevels.LEVEL_2) {
            return new LongMessageTemplate.Builder(notes)
                    .setTitle(titre)
                    .setHeaderAction(Action.BACK)
                    .build();
        }
        // Below API level 2, the same notes, title and back action go into a MessageTemplate.
        return new MessageTemplate.Builder(notes)
                .setTitle(titre)
                .setHeaderAction(Action.BACK)
                .build();
    }
}
