/*
 * Builds the car list of one day's missions from the stored summary. The row count follows the
 * car's list limit through PresentationAuto.missionsAffichables. Missions that are cut off are
 * summed up in a final row that cannot be tapped. Tapping a mission pushes EcranMission with the
 * date and the mission id. A Notes action pushes EcranNotes only when the day has notes.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/**
 * Liste des missions d'un jour, dans la limite de lignes autorisée par
 * la voiture, suivie du nombre de missions non affichées.
 */
final class EcranJour extends Screen {

    private final DepotResume depot;
    private final String date;

    EcranJour(CarContext context, DepotResume depot, String date) {
        super(context);
        this.depot = depot;
        this.date = date;
    }

    @Override
    public Template onGetTemplate() {
        JourAuto jour = depot.lire().jour(date);

        // Limite relue à chaque gabarit.
        int total = jour.missions.size();
        // missionsAffichables turns the total and the car's limit into the number of mission rows;
        // the loop then shows that many from the start of the list, in order.
        int affichees = PresentationAuto.missionsAffichables(
                total, OutilsEcran.limiteListe(getCarContext()));

        ItemList.Builder liste = new ItemList.Builder().setNoItemsMessage("Aucune mission ce jour-là");
        for (int index = 0; index < affichees; index++) {
            MissionAuto mission = jour.missions.get(index);
            Row.Builder ligne = new Row.Builder()
                    .setTitle(PresentationAuto.titreMission(mission))
                    .addText(PresentationAuto.ligneStatutLieu(mission));
            // The team becomes a third line only when it is known.
            if (mission.equipe != null) {
                ligne.addText(mission.equipe);
            }
            ligne.setBrowsable(true)
                    .setOnClickListener(() -> getScreenManager()
                            .push(new EcranMission(getCarContext(), depot, date, mission.id)));
            liste.addItem(ligne.build());
        }

        // Remainder row: with 9 missions and 5 shown, it shows missionsRestantes(4).
        if (affichees < total) {
            liste.addItem(new Row.Builder()
                    .setTitle(PresentationAuto.missionsRestantes(total - affichees))
                    .build());
        }

        ListTemplate.Builder gabarit = new ListTemplate.Builder()
                .setTitle(PresentationAuto.libelleJour(date, OutilsEcran.aujourdhui()))
                .setHeaderAction(Action.BACK)
                .setSingleList(liste.build());

        // Les notes du jour s'ouvrent depuis un bouton de la barre d'actions.
        if (jour.aDesNotes()) {
            gabarit.setActionStrip(new ActionStrip.Builder()
                    .addAction(new Action.Builder()
                            .setTitle("Notes")
                            .setOnClickListener(() -> getScreenManager()
                                    .push(new EcranNotes(getCarContext(), depot, date)))
                            .build())
                    .build());
        }
        return gabarit.build();
    }
}
