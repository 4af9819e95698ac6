/*
 * Tests ResumeAuto.lire, which parses the JSON summary: a version, a generation time in
 * milliseconds, and days keyed by ISO date with notes and missions. Text values are trimmed, and
 * blank or null ones become null. A non-numeric coordinate becomes null, and contacts without a
 * usable number are dropped. Missing, unparseable or partial input, or another version, yields the
 * shared ResumeAuto.VIDE.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;

public class ResumeAutoTest {

    @Test
    public void resumeCompletRelu() {
        // The latitude is the string "45,7", with a comma, so it is not read as a number.
        ResumeAuto resume = ResumeAuto.lire(Voiture.resume(1765000000000L, "'2026-12-17':{"
                + "'notes':' Badges ','missions':[{'id':'m1','intitule':'Pose','heure':'08:30','horaires':'  ',"
                + "'statut':'Confirmée','lieu':'Lyon','equipe':null,'vehicules':'Fourgon 2','latitude':'45,7',"
                + "'longitude':4.84,'adresse_navigation':'12 rue Garibaldi','contacts':[{'libelle':'Chef',"
                + "'numero':'06 12'},{'libelle':'Sans numéro'},{'numero':' '},{'numero':'04 72'}]}]}"));
        assertFalse(resume.estVide());
        assertEquals(1765000000000L, resume.genereLe);
        JourAuto jour = resume.jour("2026-12-17");
        assertEquals("Badges", jour.notes);

        MissionAuto mission = jour.mission("m1");
        assertEquals(Arrays.asList("Pose", "08:30", null, "Confirmée", "Lyon", null, "Fourgon 2", "12 rue Garibaldi"),
                Arrays.asList(mission.intitule, mission.heure, mission.horaires, mission.statut, mission.lieu,
                        mission.equipe, mission.vehicules, mission.adresseNavigation));
        assertNull(mission.latitude);
        assertEquals(4.84, mission.longitude, 0.0);
        // Of the four contacts, "Sans numéro" has no number and the third a blank one, leaving
        // two. The second kept contact has no label, so its libelle is null.
        assertEquals(2, mission.contacts.size());
        assertEquals(Arrays.asList("Chef", "06 12", null, "04 72"), Arrays.asList(
                mission.contacts.get(0).libelle, mission.contacts.get(0).numero,
                mission.contacts.get(1).libelle, mission.contacts.get(1).numero));

        // An unknown mission id gives null, but an unknown day gives the shared JourAuto.VIDE
        // rather than null.
        assertNull(jour.mission("m2"));
        assertSame(JourAuto.VIDE, resume.jour("2026-12-18"));
    }

    @Test
    public void videSiAbsentInvalideOuDUneAutreVersion() {
        // Covers null, empty, truncated JSON, version 2, and version 1 without "jours", each
        // expected to return the very same VIDE instance.
        for (String json : Arrays.asList(null, "", "{\"version\":1,", "{\"version\":2,\"genere_le\":1,\"jours\":{}}",
                "{\"version\":1,\"genere_le\":1}")) {
            assertSame(json, ResumeAuto.VIDE, ResumeAuto.lire(json));
        }
    }
}
