/*
 * Tests the mission detail screen and its actions. Touching a mission on the day screen shows its
 * title, its status with hours, its place, and its team or vehicles. Naviguer appears only with
 * coordinates or an address, and Appeler only with callable contacts. Actions end as intents
 * recorded by TestCarContext, which dernierIntent reads back. Every screen re-reads the summary,
 * so after Voiture.ecrireResume empties it they report the mission as gone.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.car.app.CarContext;
import androidx.car.app.testing.TestCarContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcranMissionTest {

    private final String aujourdhui = OutilsEcran.aujourdhui();

    /**
     * Puts one mission m1 in today's summary with the given extra JSON fields, then opens it from
     * the home screen through the day screen at API level 1.
     */
    private TestCarContext mission(String champs) {
        TestCarContext voiture = Voiture.lancer(Voiture.resume(1L, "'" + aujourdhui + "':{'missions':[{'id':'m1',"
                + "'intitule':'Pose de cloisons','statut':'Confirmée','lieu':'Lyon 7e'," + champs + "}]}"), 1);
        Voiture.toucher(voiture, "Aujourd'hui");
        Voiture.toucher(voiture, "Pose de cloisons");
        return voiture;
    }

    /**
     * Formats the last recorded intent as "action data". It throws IndexOutOfBoundsException if no
     * intent was recorded.
     */
    private static String dernierIntent(TestCarContext voiture) {
        List<Intent> intents = voiture.getStartCarAppIntents();
        Intent intent = intents.get(intents.size() - 1);
        return intent.getAction() + " " + intent.getData();
    }

    @Test
    public void ficheNavigationAppelEtTexte() {
        TestCarContext voiture = mission("'horaires':'08:30 – 12:00','equipe':'Paul, Léa','vehicules':'Fourgon 2',"
                + "'latitude':45.75,'longitude':4.84,'contacts':[{'libelle':'Chef','numero':'+33 6 12 34 56 78'}]");
        // The header is the full date. The status row carries the horaires, and the team row
        // carries the vehicles as extra text.
        assertEquals("# " + PresentationAuto.dateComplete(aujourdhui) + "\n"
                + "- Intitulé | Pose de cloisons\n"
                + "- Confirmée | 08:30 – 12:00\n"
                + "- Lieu | Lyon 7e\n"
                + "- Équipe | Paul, Léa | Véhicules : Fourgon 2\n"
                + "[Texte] [Naviguer] [Appeler] \n", Voiture.decrire(Voiture.gabarit(voiture)));

        Voiture.toucher(voiture, "Naviguer");
        // Coordinates are written with six decimals.
        assertEquals(CarContext.ACTION_NAVIGATE + " geo:45.750000,4.840000", dernierIntent(voiture));
        Voiture.toucher(voiture, "Appeler");
        // The dialled number keeps only the leading + and the digits.
        assertEquals(Intent.ACTION_DIAL + " tel:+33612345678", dernierIntent(voiture));

        Voiture.toucher(voiture, "Texte");
        assertEquals("# Intitulé\nPose de cloisons\n", Voiture.decrire(Voiture.gabarit(voiture)));
        Voiture.ecrireResume(voiture, Voiture.resume(1L, ""));
        // The text screen keeps its "Intitulé" title after the mission disappears.
        assertEquals("# Intitulé\nCette mission n'est plus au planning de ce jour.\n",
                Voiture.decrire(Voiture.gabarit(voiture)));
    }

    @Test
    public void adresseSansCoordonneesEtMissionDisparue() {
        TestCarContext voiture = mission("'vehicules':'Fourgon 2','adresse_navigation':'12 rue de la Paix'");
        // With neither hours nor horaires the row reads "Sans horaire". Without a team, the
        // vehicles get their own row, and without contacts there is no Appeler button.
        assertEquals("# " + PresentationAuto.dateComplete(aujourdhui) + "\n"
                + "- Intitulé | Pose de cloisons\n"
                + "- Confirmée | Sans horaire\n"
                + "- Lieu | Lyon 7e\n"
                + "- Véhicules | Fourgon 2\n"
                + "[Texte] [Naviguer] \n", Voiture.decrire(Voiture.gabarit(voiture)));
        Voiture.toucher(voiture, "Naviguer");
        // An address without coordinates gives geo:0,0 with the address as a percent-encoded
        // query, spaces as %20.
        assertEquals(CarContext.ACTION_NAVIGATE + " geo:0,0?q=12%20rue%20de%20la%20Paix", dernierIntent(voiture));

        Voiture.ecrireResume(voiture, Voiture.resume(1L, ""));
        // Once the mission is gone, the detail screen drops the date header and titles itself
        // "Mission".
        assertEquals("# Mission\nCette mission n'est plus au planning de ce jour.\n",
                Voiture.decrire(Voiture.gabarit(voiture)));
    }

    @Test
    public void contactsAppelablesDansLaLimite() {
        // Nine contacts: one without a number, one whose number "standard" has no digits, then
        // seven numbered ones.
        StringBuilder contacts = new StringBuilder("{'libelle':'Sans numéro'},{'libelle':'Accueil','numero':'standard'}");
        for (int index = 1; index <= 7; index++) {
            contacts.append(",{'numero':'04 72 00 00 0").append(index).append("'}");
        }
        TestCarContext voiture = mission("'contacts':[" + contacts + "]");
        Voiture.toucher(voiture, "Appeler");
        StringBuilder attendu = new StringBuilder("# Appeler\n");
        // The two contacts without a usable number are dropped, and the list stops at six of the
        // seven callable numbers.
        for (int index = 1; index <= 6; index++) {
            attendu.append("- 04 72 00 00 0").append(index).append('\n');
        }
        assertEquals(attendu.toString(), Voiture.decrire(Voiture.gabarit(voiture)));
        Voiture.toucher(voiture, "04 72 00 00 02");
        // Touching a row dials that number with its spaces removed.
        assertEquals(Intent.ACTION_DIAL + " tel:0472000002", dernierIntent(voiture));

        Voiture.ecrireResume(voiture, Voiture.resume(1L, ""));
        // With an empty summary, the contact list screen reports "Aucun contact".
        assertEquals("# Appeler\nAucun contact\n", Voiture.decrire(Voiture.gabarit(voiture)));
    }

    @Test
    public void laVoitureRefuseLIntent() throws Exception {
        TestCarContext voiture = mission("'latitude':45.75,'longitude':4.84,'contacts':[{'numero':'0612345678'}]");
        // Replaces TestCarContext's private intent list through reflection with one whose add
        // throws SecurityException, as if the host refused the intent. This depends on the testing
        // library's field name mStartCarAppIntents.
        Field intents = TestCarContext.class.getDeclaredField("mStartCarAppIntents");
        intents.setAccessible(true);
        intents.set(voiture, new ArrayList<Intent>() {
            @Override
            public boolean add(Intent intent) {
                throw new SecurityException("Intent refusé par l'hôte");
            }
        });
        Voiture.toucher(voiture, "Naviguer");
        Voiture.toucher(voiture, "Appeler");
        // Each refusal becomes a toast, in touch order, and no exception escapes the touches.
        assertEquals(List.of("Navigation indisponible", "Appel impossible"), Voiture.toasts(voiture));
    }
}
