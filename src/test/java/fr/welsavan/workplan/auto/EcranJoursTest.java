/*
 * Tests the car home screen listing days. Without a summary it shows only an invitation to open
 * the phone. With one, it lists today and the next three days, then a "Jours suivants" row
 * grouping later days, plus a freshness row when the data is old. Days are derived from
 * OutilsEcran.aujourdhui through PresentationAuto.ajouterJours. The expectations therefore follow
 * the current date, and the labels come from the same helpers the screen uses.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.car.app.ScreenManager;
import androidx.car.app.testing.TestCarContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcranJoursTest {

    /**
     * One hour in milliseconds, used to date the summary relative to the current time.
     */
    private static final long HEURE = 3_600_000L;
    private final String aujourdhui = OutilsEcran.aujourdhui();

    private String jour(int decalage) {
        return PresentationAuto.ajouterJours(aujourdhui, decalage);
    }

    /**
     * Ids of the form "decalage-index" stay unique across days. A count of 0 gives a day that is
     * present but has an empty mission list.
     */
    private String missions(int decalage, int nombre) {
        StringBuilder liste = new StringBuilder();
        for (int index = 0; index < nombre; index++) {
            liste.append(index == 0 ? "" : ",").append("{'id':'").append(decalage).append('-').append(index)
                    .append("','intitule':'Pose','statut':'Confirmée','lieu':'Lyon'}");
        }
        return "'" + jour(decalage) + "':{'missions':[" + liste + "]}";
    }

    @Test
    public void sansResumeLeMessageDOuvrirLeTelephone() {
        // A null summary, the case before the phone has written anything.
        TestCarContext voiture = Voiture.lancer(null, 1);
        assertEquals("# Workplan\nOuvrez l'application sur le téléphone pour charger le planning.\n[Actualiser] \n",
                Voiture.decrire(Voiture.gabarit(voiture)));
    }

    @Test
    public void quatreJoursPuisLesJoursSuivantsEtLaFraicheur() {
        // Today has notes and two missions. Day +1 has one mission, +3 an empty list, +4 two, +9
        // one and +10 five. Day +2 is absent.
        String jours = "'" + aujourdhui + "':{'notes':'Badges','missions':[{'id':'a','intitule':'Pose','statut':'Confirmée','lieu':'Lyon'},"
                + "{'id':'b','intitule':'Livraison','statut':'Confirmée','lieu':'Bron'}]}," + missions(1, 1) + ","
                + missions(3, 0) + "," + missions(4, 2) + "," + missions(9, 1) + "," + missions(10, 5);
        TestCarContext voiture = Voiture.lancer(Voiture.resume(System.currentTimeMillis() - 13 * HEURE, jours), 1);
        // Absent day +2 and empty day +3 both read "Aucune mission". "Jours suivants" counts 3,
        // from offsets 4 and 9 (2 + 1), so the five missions at offset 10 fall outside the grouped
        // range. The 13 hour age exceeds the 12 hour threshold of estAncien, so the row carries
        // the refresh hint.
        assertEquals("# Workplan\n"
                + "- Aujourd'hui | 2 missions · Notes du jour\n"
                + "- Demain | 1 mission\n"
                + "- " + PresentationAuto.libelleJour(jour(2), aujourdhui) + " | Aucune mission\n"
                + "- " + PresentationAuto.libelleJour(jour(3), aujourdhui) + " | Aucune mission\n"
                + "- Jours suivants | 3 missions\n"
                + "- Mis à jour il y a 13 h | Touchez « Actualiser », ou ouvrez l'application sur le téléphone.\n"
                + "[Actualiser] \n", Voiture.decrire(Voiture.gabarit(voiture)));

        // At one hour the freshness row remains, but the line ends right after its title, with no
        // hint text.
        Voiture.ecrireResume(voiture, Voiture.resume(System.currentTimeMillis() - HEURE, jours));
        assertTrue(Voiture.decrire(Voiture.gabarit(voiture)).contains("- Mis à jour il y a 1 h\n"));
    }

    @Test
    public void lesJoursSuivantsOuvrentChacunLeurJour() {
        TestCarContext voiture = Voiture.lancer(Voiture.resume(1L, missions(5, 2)), 1);
        Voiture.toucher(voiture, "Jours suivants");
        StringBuilder attendu = new StringBuilder("# Jours suivants\n");
        // The "Jours suivants" screen lists offsets 4 to 9, six days, including the empty ones.
        for (int decalage = 4; decalage < 10; decalage++) {
            attendu.append("- ").append(PresentationAuto.libelleJour(jour(decalage), aujourdhui))
                    .append(decalage == 5 ? " | 2 missions\n" : " | Aucune mission\n");
        }
        assertEquals(attendu.toString(), Voiture.decrire(Voiture.gabarit(voiture)));

        // Touching a day label pushes an EcranJour for that day onto the screen stack.
        Voiture.toucher(voiture, PresentationAuto.libelleJour(jour(5), aujourdhui));
        EcranJour ecran = (EcranJour) voiture.getCarService(ScreenManager.class).getTop();
        assertTrue(Voiture.decrire(ecran.onGetTemplate()).startsWith(
                "# " + PresentationAuto.libelleJour(jour(5), aujourdhui) + "\n- Pose | Confirmée · Lyon\n"));
    }
}
