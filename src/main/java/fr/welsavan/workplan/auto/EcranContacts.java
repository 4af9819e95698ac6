/*
 * Lists the callable phone numbers of one mission for the car. On each template build it re-reads
 * the stored summary and finds the mission again by date and id. If the mission is gone, the list
 * stays empty and shows its placeholder message. Tapping a row hands the call URI to
 * OutilsEcran.appeler.
 */
package fr.welsavan.workplan.auto;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/** Numéros de téléphone d'une mission. */
final class EcranContacts extends Screen {

    private final DepotResume depot;
    private final String date;
    private final String idMission;

    EcranContacts(CarContext context, DepotResume depot, String date, String idMission) {
        super(context);
        this.depot = depot;
        this.date = date;
        this.idMission = idMission;
    }

    @Override
    public Template onGetTemplate() {
        MissionAuto mission = depot.lire().jour(date).mission(idMission);
        ItemList.Builder liste = new ItemList.Builder().setNoItemsMessage("Aucun contact");

        if (mission != null) {
            // The car's row limit caps the callable contacts shown; numbers skipped as uncallable
            // do not count against it.
            int limite = OutilsEcran.limiteListe(getCarContext());
            for (ContactAuto contact : mission.contacts) {
                String uri = PresentationAuto.uriAppel(contact.numero);
                if (uri == null) {
                    continue; // numéro inappelable : inutile de le montrer
                }
                // Post-decrement: with limite 3, the first three callable contacts pass, and the
                // fourth sees 0 and stops the loop.
                if (limite-- == 0) {
                    break;
                }
                Row.Builder ligne = new Row.Builder()
                        .setTitle(PresentationAuto.libelleContact(contact))
                        .setOnClickListener(() -> OutilsEcran.appeler(getCarContext(), uri));
                // Only a labelled contact repeats its number as a second line under the title.
                if (contact.libelle != null) {
                    ligne.addText(contact.numero);
                }
                liste.addItem(ligne.build());
            }
        }

        return new ListTemplate.Builder()
                .setTitle("Appeler")
                .setHeaderAction(Action.BACK)
                .setSingleList(liste.build())
                .build();
    }
}
