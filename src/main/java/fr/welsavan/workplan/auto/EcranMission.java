/*
 * Shows one mission's sheet in a PaneTemplate: its text, its status with hours, its place and its
 * crew when known. The mission is found again by date and id in the stored summary on each build.
 * The sheet therefore reflects the latest data, or says the mission is gone. Navigate and Call
 * actions are added only when they are usable. The action strip always offers the full text on
 * EcranIntitule.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/**
 * Fiche d'une mission : intitulé, horaires, lieu, équipe et véhicules,
 * avec des actions pour naviguer, appeler et lire le texte complet.
 */
final class EcranMission extends Screen {

    private final DepotResume depot;
    private final String date;
    private final String idMission;

    EcranMission(CarContext context, DepotResume depot, String date, String idMission) {
        super(context);
        this.depot = depot;
        this.date = date;
        this.idMission = idMission;
    }

    @Override
    public Template onGetTemplate() {
        MissionAuto mission = depot.lire().jour(date).mission(idMission);
        if (mission == null) {
            return new MessageTemplate.Builder("Cette mission n'est plus au planning de ce jour.")
                    .setTitle("Mission")
                    .setHeaderAction(Action.BACK)
                    .build();
        }

        // These three rows are always present; a crew row is appended only when ligneEquipage
        // builds one.
        Pane.Builder corps = new Pane.Builder()
                .addRow(new Row.Builder().setTitle("Intitulé").addText(mission.intitule).build())
                .addRow(new Row.Builder()
                        .setTitle(mission.statut)
                        .addText(PresentationAuto.ligneHoraire(mission))
                        .build())
                .addRow(new Row.Builder().setTitle("Lieu").addText(mission.lieu).build());

        Row equipage = ligneEquipage(mission);
        if (equipage != null) {
            corps.addRow(equipage);
        }

        // A null URI from uriNavigation leaves out the Navigate button.
        String navigation = PresentationAuto.uriNavigation(mission);
        if (navigation != null) {
            corps.addAction(new Action.Builder()
                    .setTitle("Naviguer")
                    .setOnClickListener(() -> OutilsEcran.naviguer(getCarContext(), navigation))
                    .build());
        }

        // A null result from actionAppeler leaves out the Call button.
        Action appeler = actionAppeler(mission);
        if (appeler != null) {
            corps.addAction(appeler);
        }

        // The title shows the full date, while the mission text sits in the first row.
        return new PaneTemplate.Builder(corps.build())
                .setTitle(PresentationAuto.dateComplete(date))
                .setHeaderAction(Action.BACK)
                .setActionStrip(new ActionStrip.Builder()
                        .addAction(new Action.Builder()
                                .setTitle("Texte")
                                .setOnClickListener(() -> getScreenManager()
                                        .push(new EcranIntitule(getCarContext(), depot, date, idMission)))
                                .build())
                        .build())
                .build();
    }

    /** Ligne équipe et véhicules ; null si aucun des deux n'est connu. */
    private static Row ligneEquipage(MissionAuto mission) {
        // If neither the team nor the vehicles are known, no row is built.
        if (mission.equipe == null && mission.vehicules == null) {
            return null;
        }
        // The title names whichever is known, and the team wins when both exist. For example, team
        // "A" with vehicles "V1" gives the title Équipe and the texts "A" and "Véhicules : V1".
        Row.Builder ligne = new Row.Builder().setTitle(mission.equipe != null ? "Équipe" : "Véhicules");
        if (mission.equipe != null) {
            ligne.addText(mission.equipe);
            if (mission.vehicules != null) {
                ligne.addText("Véhicules : " + mission.vehicules);
            }
        } else {
            ligne.addText(mission.vehicules);
        }
        return ligne.build();
    }

    /** Un seul contact : appel direct. Plusieurs : liste des contacts. */
    private Action actionAppeler(MissionAuto mission) {
        // A mission without contacts gets no Call action.
        if (mission.contacts.isEmpty()) {
            return null;
        }
        // With one contact, an uncallable number drops the action. With several, EcranContacts
        // filters the numbers itself, so the action appears even if none of them turns out
        // callable.
        if (mission.contacts.size() == 1) {
            String uri = PresentationAuto.uriAppel(mission.contacts.get(0).numero);
            if (uri == null) {
                return null;
            }
            return new Action.Builder()
                    .setTitle("Appeler")
                    .setOnClickListener(() -> OutilsEcran.appeler(getCarContext(), uri))
                    .build();
        }
        return new Action.Builder()
                .setTitle("Appeler")
                .setOnClickListener(() -> getScreenManager()
                        .push(new EcranContacts(getCarContext(), depot, date, idMission)))
                .build();
    }
}
