/*
 * Unit tests of PresentationAuto's helpers, run on the plain JVM without Robolectric. They cover
 * date arithmetic on ISO day strings, day and mission labels, freshness text, call and navigation
 * URIs, list truncation and end-of-refresh messages. Some tests change the default Locale or
 * TimeZone, so retablir restores the values captured when the test instance was created.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

public class PresentationAutoTest {

    private static final long MINUTE = 60_000L;
    /**
     * JUnit creates a fresh instance for each test, so these fields hold the defaults from before
     * that test's body changes them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone fuseau = TimeZone.getDefault();

    @After
    public void retablir() {
        Locale.setDefault(locale);
        TimeZone.setDefault(fuseau);
    }

    /**
     * Builds a mission with a fixed id, title, status and place; only the hour, coordinates and
     * address vary. Other fields are null and the contact list is empty.
     */
    private static MissionAuto mission(String heure, Double latitude, Double longitude, String adresse) {
        return new MissionAuto("m", "Pose", heure, null, "Confirmée", "Lyon", null, null, latitude, longitude,
                adresse, Collections.emptyList());
    }

    @Test
    public void joursAjoutesAuChangementDeMoisEtDHeure() {
        // Covers month end, year end and a leap day backwards. The last two cases cross the Paris
        // spring and autumn clock changes, which checks that days are added by calendar day rather
        // than as fixed 24 hour spans.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        assertEquals("2026-02-01", PresentationAuto.ajouterJours("2026-01-31", 1));
        assertEquals("2027-01-01", PresentationAuto.ajouterJours("2026-12-31", 1));
        assertEquals("2028-02-29", PresentationAuto.ajouterJours("2028-03-01", -1));
        assertEquals("2026-03-30", PresentationAuto.ajouterJours("2026-03-28", 2));
        assertEquals("2026-10-25", PresentationAuto.ajouterJours("2026-10-26", -1));
    }

    @Test
    public void libellesDesJoursEtDesMissions() {
        assertEquals("Aujourd'hui", PresentationAuto.libelleJour("2026-12-17", "2026-12-17"));
        assertEquals("Demain", PresentationAuto.libelleJour("2027-01-01", "2026-12-31"));
        // Beyond tomorrow the label is the capitalised weekday, the day and the abbreviated month.
        // dateComplete adds a comma and the full month and year.
        assertEquals("Samedi 19 déc.", PresentationAuto.libelleJour("2026-12-19", "2026-12-17"));
        assertEquals("Lundi, 1 février 2027", PresentationAuto.dateComplete("2027-02-01"));
        assertEquals("08:30 · Pose", PresentationAuto.titreMission(mission("08:30", null, null, null)));
        assertEquals("Heure : 08:30", PresentationAuto.ligneHoraire(mission("08:30", null, null, null)));
        // Without an hour, the title is the bare intitulé.
        assertEquals("Pose", PresentationAuto.titreMission(mission(null, null, null, null)));
    }

    @Test
    public void fraicheurEtAnciennete() {
        // A fixed instant keeps the results independent of the clock.
        long t = 1_765_000_000_000L;
        // Under one minute reads "à l'instant". A generation time in the future gives the same
        // text rather than a negative age.
        assertEquals("Mis à jour à l'instant", PresentationAuto.fraicheur(t, t + MINUTE - 1));
        assertEquals("Mis à jour à l'instant", PresentationAuto.fraicheur(t + 10 * MINUTE, t));
        assertEquals("Mis à jour il y a 59 min", PresentationAuto.fraicheur(t, t + 59 * MINUTE));
        // Durations are truncated: 119 minutes shows as 1 h and 47 hours as 1 j.
        assertEquals("Mis à jour il y a 1 h", PresentationAuto.fraicheur(t, t + 119 * MINUTE));
        assertEquals("Mis à jour il y a 1 j", PresentationAuto.fraicheur(t, t + 47 * 60 * MINUTE));
        // estAncien is true only strictly beyond 12 hours, and a future timestamp is never old.
        assertFalse(PresentationAuto.estAncien(t, t + 12 * 60 * MINUTE));
        assertTrue(PresentationAuto.estAncien(t, t + 12 * 60 * MINUTE + 1));
        assertFalse(PresentationAuto.estAncien(t + MINUTE, t));
    }

    @Test
    public void urisDAppelEtDeNavigation() {
        // Keeps digits, plus a + only when it comes before any digit. "a+1" gives +1 and "1+2"
        // gives 12, while text with no digit gives null.
        assertEquals("tel:+33612345678", PresentationAuto.uriAppel("+33 (6) 12-34-56-78"));
        assertEquals("tel:+1", PresentationAuto.uriAppel("a+1"));
        assertEquals("tel:12", PresentationAuto.uriAppel("1+2"));
        assertNull(PresentationAuto.uriAppel("standard"));

        Locale.setDefault(Locale.FRANCE);
        // Locale.FRANCE, whose decimal separator is a comma, checks that the coordinates are still
        // written with dots. Both coordinates are needed for a geo point; otherwise the address is
        // used, and with neither the result is null.
        assertEquals("geo:45.750000,4.840000", PresentationAuto.uriNavigation(mission(null, 45.75, 4.84, "Lyon")));
        // The apostrophe becomes %27, É its UTF-8 bytes %C3%89, + becomes %2B and spaces become
        // %20.
        assertEquals("geo:0,0?q=12%20rue%20de%20l%27%C3%89glise%20%2B",
                PresentationAuto.uriNavigation(mission(null, 45.75, null, "12 rue de l'Église +")));
        assertNull(PresentationAuto.uriNavigation(mission(null, null, 4.84, null)));
    }

    @Test
    public void missionsAffichablesEtFinDActualisation() {
        // When the total fits the limit, all missions are shown; otherwise limit - 1 are shown to
        // leave room for the count row. A limit of zero gives zero.
        assertEquals(6, PresentationAuto.missionsAffichables(6, 6));
        assertEquals(5, PresentationAuto.missionsAffichables(10, 6));
        assertEquals(0, PresentationAuto.missionsAffichables(3, 0));
        assertEquals("+ 1 autre mission sur le téléphone", PresentationAuto.missionsRestantes(1));
        assertEquals("+ 5 autres missions sur le téléphone", PresentationAuto.missionsRestantes(5));

        // A non-blank message wins. A blank or null message falls back to a text chosen by the
        // success flag.
        assertEquals("12 missions reçues", PresentationAuto.finActualisation(false, "12 missions reçues"));
        assertEquals("Planning à jour", PresentationAuto.finActualisation(true, "  "));
        assertEquals("Synchronisation impossible", PresentationAuto.finActualisation(false, null));
    }
}
