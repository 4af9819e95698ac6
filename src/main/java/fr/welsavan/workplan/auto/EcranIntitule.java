/*
 * Shows the full text of one mission on its own screen. The mission is re-read from the store at
 * each template build. If that day's summary no longer holds it, a short message with a back
 * action replaces the text.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.versioning.CarAppApiLevels;

/** Le texte de la mission, sur toute la largeur de l'écran. */
final class EcranIntitule extends Screen {

    private final DepotResume depot;
    private final String date;
    private final String idMission;

    EcranIntitule(CarContext context, DepotResume depot, String date, String idMission) {
        super(context);
        this.depot = depot;
        this.date = date;
        this.idMission = idMission;
    }

    @Override
    public Template onGetTemplate() {
        MissionAuto mission = depot.lire().jour(date).mission(idMission);
        // mission() returns null when no mission of that day carries the id, for instance once the
        // stored summary has changed while this screen stayed open.
        if (mission == null) {
            return new MessageTemplate.Builder("Cette mission n'est plus au planning de ce jour.")
                    .setTitle("Intitulé")
                    .setHeaderAction(Action.BACK)
                    .build();
        }
        // LongMessageTemplate exige le niveau d'API 2 : repli sur le
        // gabarit court en dessous.
        if (getCarContext().getCarAppApiLevel() >= CarAppApiLevels.LEVEL_2) {
            return new LongMessageTemplate.Builder(mission.intitule)
                    .setTitle("Intitulé")
                    .setHeaderAction(Action.BACK)
                    .build();
        }
        // Cars below API level 2 get the same text, title and back action in the shorter
        // MessageTemplate.
        return new MessageTemplate.Builder(mission.intitule)
                .setTitle("Intitulé")
                .setHeaderAction(Action.BACK)
                .build();
    }
}
