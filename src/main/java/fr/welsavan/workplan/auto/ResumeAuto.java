/*
 * Turns the version-1 JSON summary into an immutable set of days, each holding its notes and
 * missions, and each mission holding its contacts. lire is the only way to build an instance. A
 * null, empty, wrong-version or malformed input gives the shared VIDE instead of an exception, and
 * jour() gives JourAuto.VIDE for any date that is missing. Optional text goes through texte, which
 * turns absent, null and blank values into null.
 */
package fr.welsavan.workplan.auto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Résumé Android Auto v1. */
public final class ResumeAuto {
    static final int VERSION = 1;
    /**
     * Its genereLe of 0 is what estVide tests, so a parsed summary whose genere_le is 0 also
     * counts as empty.
     */
    public static final ResumeAuto VIDE = new ResumeAuto(0L, Collections.emptyMap());

    public final long genereLe;
    /**
     * Keyed by the property names found under "jours", which are looked up later with the caller's
     * date strings.
     */
    private final Map<String, JourAuto> jours;

    private ResumeAuto(long genereLe, Map<String, JourAuto> jours) {
        this.genereLe = genereLe;
        this.jours = jours;
    }

    public boolean estVide() {
        return genereLe == 0L;
    }

    public JourAuto jour(String date) {
        JourAuto jour = jours.get(date);
        return jour == null ? JourAuto.VIDE : jour;
    }

    public static ResumeAuto lire(String json) {
        if (json == null || json.isEmpty()) return VIDE;
        try {
            JSONObject racine = new JSONObject(json);
            // A missing version reads as -1 and is rejected like any other version.
            if (racine.optInt("version", -1) != VERSION) return VIDE;
            long genereLe = racine.getLong("genere_le");
            JSONObject joursJson = racine.getJSONObject("jours");
            Map<String, JourAuto> parJour = new HashMap<>();
            // names() gives null for an object with no properties, hence the check.
            JSONArray noms = joursJson.names();
            if (noms != null) {
                for (int index = 0; index < noms.length(); index++) {
                    String date = noms.getString(index);
                    // A day whose value is not an object throws, and the catch below then discards
                    // the whole summary, not just that day.
                    parJour.put(date, lireJour(joursJson.getJSONObject(date)));
                }
            }
            return new ResumeAuto(genereLe, parJour);
        } catch (JSONException exception) {
            return VIDE;
        }
    }

    private static JourAuto lireJour(JSONObject json) throws JSONException {
        List<MissionAuto> missions = new ArrayList<>();
        JSONArray tableau = json.optJSONArray("missions");
        if (tableau != null) {
            for (int index = 0; index < tableau.length(); index++) {
                missions.add(lireMission(tableau.getJSONObject(index)));
            }
        }
        return new JourAuto(texte(json, "notes"), missions);
    }

    private static MissionAuto lireMission(JSONObject json) throws JSONException {
        List<ContactAuto> contacts = new ArrayList<>();
        JSONArray tableau = json.optJSONArray("contacts");
        if (tableau != null) {
            for (int index = 0; index < tableau.length(); index++) {
                JSONObject contact = tableau.getJSONObject(index);
                String numero = texte(contact, "numero");
                // Contacts without a usable number are dropped. The label stays optional.
                if (numero != null) {
                    contacts.add(new ContactAuto(texte(contact, "libelle"), numero));
                }
            }
        }
        // id, intitule, statut and lieu are read with getString, so when one is missing the
        // resulting JSONException makes lire return VIDE.
        return new MissionAuto(
            json.getString("id"),
            json.getString("intitule"),
            texte(json, "heure"),
            texte(json, "horaires"),
            json.getString("statut"),
            json.getString("lieu"),
            texte(json, "equipe"),
            texte(json, "vehicules"),
            nombre(json, "latitude"),
            nombre(json, "longitude"),
            texte(json, "adresse_navigation"),
            contacts
        );
    }

    private static String texte(JSONObject json, String cle) {
        if (!json.has(cle) || json.isNull(cle)) return null;
        // After trimming, a blank value is returned as null, so callers only ever test for null.
        String valeur = json.optString(cle, "").trim();
        return valeur.isEmpty() ? null : valeur;
    }

    private static Double nombre(JSONObject json, String cle) {
        if (!json.has(cle) || json.isNull(cle)) return null;
        // The NaN fallback catches values that cannot be read as numbers, and a stored NaN is
        // turned into null as well.
        double valeur = json.optDouble(cle, Double.NaN);
        return Double.isNaN(valeur) ? null : valeur;
    }
}
