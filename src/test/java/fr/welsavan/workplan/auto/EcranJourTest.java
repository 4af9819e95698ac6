/*
 * Tests the single-day car screen reached by touching "Aujourd'hui" or "Demain". The mission list
 * is capped by the host's list limit, with a last row counting the missions left on the phone. The
 * day's notes open a text screen whose template type follows the host API level. The summary is
 * rewritten with Voiture.ecrireResume while a screen is open, and that screen then shows the new
 * data.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.car.app.HandshakeInfo;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.versioning.CarAppApiLevels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcranJourTest {

    private final String aujourdhui = OutilsEcran.aujourdhui();

    /**
     * Builds missions m0 to m(n-1) for today, all at 08:00 in Lyon with team Paul, plus the day's
     * notes.
     */
    private String jourAvecNotes(int missions) {
        StringBuilder liste = new StringBuilder();
        for (int index = 0; index < missions; index++) {
            liste.append(index == 0 ? "" : ",").append("{'id':'m").append(index)
                    .append("','intitule':'Pose ").append(index).append("','heure':'08:00','statut':'Confirmée',")
                    .append("'lieu':'Lyon','equipe':'Paul'}");
        }
        return "'" + aujourdhui + "':{'notes':'Prévoir les badges','missions':[" + liste + "]}";
    }

    @Test
    public void missionsDansLaLimiteDeLaVoitureEtNotes() {
        TestCarContext voiture = Voiture.lancer(null, CarAppApiLevels.getLatest());
        int limite = OutilsEcran.limiteListe(voiture);
        // Two more missions than the limit, which forces truncation.
        Voiture.ecrireResume(voiture, Voiture.resume(1L, jourAvecNotes(limite + 2)));
        Voiture.toucher(voiture, "Aujourd'hui");

        StringBuilder attendu = new StringBuilder("# Aujourd'hui\n");
        // Only limit - 1 missions are listed, because the last row holds the count. With limit + 2
        // missions, limit - 1 are shown and 3 remain, giving "+ 3 autres".
        for (int index = 0; index < limite - 1; index++) {
            attendu.append("- 08:00 · Pose ").append(index).append(" | Confirmée · Lyon | Paul\n");
        }
        attendu.append("- + 3 autres missions sur le téléphone\n[Notes] \n");
        assertEquals(attendu.toString(), Voiture.decrire(Voiture.gabarit(voiture)));

        // pop returns to the home screen so "Demain" can be touched. Tomorrow has no entry in the
        // summary.
        voiture.getCarService(ScreenManager.class).pop();
        Voiture.toucher(voiture, "Demain");
        assertEquals("# Demain\nAucune mission ce jour-là\n", Voiture.decrire(Voiture.gabarit(voiture)));
    }

    @Test
    public void notesEnTexteLongPuisDisparues() {
        // API level 2 gets a LongMessageTemplate for the notes.
        TestCarContext voiture = Voiture.lancer(Voiture.resume(1L, jourAvecNotes(1)), 2);
        Voiture.toucher(voiture, "Aujourd'hui");
        Voiture.toucher(voiture, "Notes");
        assertTrue(Voiture.gabarit(voiture) instanceof LongMessageTemplate);
        assertEquals("# Notes · Aujourd'hui\nPrévoir les badges\n", Voiture.decrire(Voiture.gabarit(voiture)));

        // Switching the handshake to API level 1 makes the same screen fall back to a
        // MessageTemplate the next time its template is requested.
        voiture.updateHandshakeInfo(new HandshakeInfo(Voiture.HOTE, 1));
        assertTrue(Voiture.gabarit(voiture) instanceof MessageTemplate);

        // With an empty summary, the notes screen stays open and reports that the notes are gone.
        Voiture.ecrireResume(voiture, Voiture.resume(1L, ""));
        assertEquals("# Notes · Aujourd'hui\nCe jour n'a plus de notes.\n", Voiture.decrire(Voiture.gabarit(voiture)));
    }
}
