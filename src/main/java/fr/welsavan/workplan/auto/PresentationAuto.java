/*
 * Builds the French labels, navigation and phone URIs and the display choices for the car screens
 * from plain strings, numbers and mission fields, with no shared mutable state. Days are passed
 * around as zero-padded "yyyy-MM-dd" strings. depuisIso parses one into a GregorianCalendar at
 * noon, any day arithmetic happens on that calendar, and enIso writes the result back in the same
 * form. Callers compare these strings directly, so every day string must keep that exact padded
 * form.
 */
package fr.welsavan.workplan.auto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Formatage et décisions d'affichage pour Android Auto, testables sans Android.
 */
public final class PresentationAuto {
    public static final int JOURS_ACCUEIL = 4;
    public static final int JOURS_SUIVANTS = 6;
    /**
     * Twelve hours in milliseconds (43,200,000), the threshold that estAncien compares against.
     */
    static final long AGE_ANCIEN_MS = 12L * 60L * 60L * 1000L;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1: Calendar numbers Sunday as 1, so the array has to start
     * with Sunday.
     */
    private static final String[] JOURS = {
        "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi"
    };
    /**
     * Indexed directly by Calendar.MONTH, which is zero-based, so January sits at index 0.
     */
    private static final String[] MOIS_COMPLETS = {
        "janvier", "février", "mars", "avril", "mai", "juin",
        "juillet", "août", "septembre", "octobre", "novembre", "décembre"
    };
    private static final String[] MOIS = {
        "janv.", "févr.", "mars", "avr.", "mai", "juin",
        "juil.", "août", "sept.", "oct.", "nov.", "déc."
    };

    private PresentationAuto() {}

    public static String enIso(Calendar jour) {
        // Calendar.MONTH is zero-based, hence the +1: month index 2 is written "03". Locale.ROOT
        // keeps ASCII digits whatever the device locale is.
        return String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            jour.get(Calendar.YEAR),
            jour.get(Calendar.MONTH) + 1,
            jour.get(Calendar.DAY_OF_MONTH)
        );
    }

    public static String ajouterJours(String iso, int quantite) {
        Calendar jour = depuisIso(iso);
        // Calendar.add carries over month and year boundaries, so adding 1 to a month's last day
        // gives the next month's first day. A negative quantite moves backwards.
        jour.add(Calendar.DAY_OF_MONTH, quantite);
        return enIso(jour);
    }

    private static Calendar depuisIso(String iso) {
        // Expects three numeric parts separated by dashes. Any other shape throws
        // NumberFormatException or ArrayIndexOutOfBoundsException. The calendar uses the default
        // time zone, and only its date fields are ever read back.
        String[] morceaux = iso.split("-");
        return new GregorianCalendar(
            Integer.parseInt(morceaux[0]),
            Integer.parseInt(morceaux[1]) - 1,
            Integer.parseInt(morceaux[2]),
            12, 0, 0
        );
    }

    public static String libelleJour(String date, String aujourdhui) {
        // These checks compare strings, so aujourdhui must use the same padding as date, or
        // "Aujourd'hui" and "Demain" are never chosen. Other days come out as, for example, "Lundi
        // 3 févr.".
        if (date.equals(aujourdhui)) return "Aujourd'hui";
        if (date.equals(ajouterJours(aujourdhui, 1))) return "Demain";
        Calendar jour = depuisIso(date);
        return JOURS[jour.get(Calendar.DAY_OF_WEEK) - 1]
            + " " + jour.get(Calendar.DAY_OF_MONTH)
            + " " + MOIS[jour.get(Calendar.MONTH)];
    }

    public static String dateComplete(String iso) {
        // Same lookup as libelleJour, but with full month names and the year added, and no today
        // or tomorrow shortcut.
        Calendar jour = depuisIso(iso);
        return JOURS[jour.get(Calendar.DAY_OF_WEEK) - 1]
            + ", " + jour.get(Calendar.DAY_OF_MONTH)
            + " " + MOIS_COMPLETS[jour.get(Calendar.MONTH)]
            + " " + jour.get(Calendar.YEAR);
    }

    public static String ligneHoraire(MissionAuto mission) {
        // A ready-made horaires text wins over heure. When both are null, the fallback is "Sans
        // horaire".
        if (mission.horaires != null) return mission.horaires;
        return mission.heure != null ? "Heure : " + mission.heure : "Sans horaire";
    }

    public static String nombreMissions(int quantite) {
        if (quantite == 0) return "Aucune mission";
        return quantite + (quantite == 1 ? " mission" : " missions");
    }

    public static String detailJour(int missions, boolean notes) {
        String contenu = nombreMissions(missions);
        return notes ? contenu + " · Notes du jour" : contenu;
    }

    public static String fraicheur(long misAJourLe, long maintenant) {
        // A negative gap, from a timestamp in the future, counts as zero. Each step uses integer
        // division, which truncates: 59,999 ms gives "à l'instant", 90 min gives "1 h", and 1,500
        // min (25 h) gives "1 j".
        long minutes = Math.max(0L, maintenant - misAJourLe) / 60_000L;
        if (minutes < 1L) return "Mis à jour à l'instant";
        if (minutes < 60L) return "Mis à jour il y a " + minutes + " min";
        long heures = minutes / 60L;
        if (heures < 24L) return "Mis à jour il y a " + heures + " h";
        long jours = heures / 24L;
        return "Mis à jour il y a " + jours + " j";
    }

    public static String titreMission(MissionAuto mission) {
        return mission.heure != null ? mission.heure + " · " + mission.intitule : mission.intitule;
    }

    public static String ligneStatutLieu(MissionAuto mission) {
        return mission.statut + " · " + mission.lieu;
    }

    /** Coordonnées exactes prioritaires, puis adresse saisie, puis aucune navigation. */
    public static String uriNavigation(MissionAuto mission) {
        if (mission.latitude != null && mission.longitude != null) {
            // Both coordinates are required. Locale.ROOT forces a '.' decimal separator, because a
            // comma would break the geo URI.
            return String.format(Locale.ROOT, "geo:%.6f,%.6f", mission.latitude, mission.longitude);
        }
        if (mission.adresseNavigation != null) {
            // geo:0,0 with a q parameter asks for a search on the typed address instead of a fixed
            // point.
            return "geo:0,0?q=" + encoder(mission.adresseNavigation);
        }
        return null;
    }

    /** Garde uniquement les chiffres pour une URI `tel:` et préserve un `+` initial. */
    public static String uriAppel(String numero) {
        StringBuilder uri = new StringBuilder();
        for (int i = 0; i < numero.length(); i++) {
            char caractere = numero.charAt(i);
            // A '+' is kept only before any digit. For example "+1 (2) 3-4" gives "tel:+1234", and
            // "a+1" gives "tel:+1".
            if (Character.isDigit(caractere) || (caractere == '+' && uri.length() == 0)) {
                uri.append(caractere);
            }
        }
        // Returns null when no digit or leading '+' survives, for example for "abc".
        return uri.length() > 0 ? "tel:" + uri : null;
    }

    public static String libelleContact(ContactAuto contact) {
        return contact.libelle != null ? contact.libelle : contact.numero;
    }

    public static int missionsAffichables(int total, int capacite) {
        // When the missions do not fit, one slot is kept back for the missionsRestantes line. With
        // total 10 and capacite 6, 5 are shown and 5 remain. A capacite of 0 or less yields 0.
        if (total <= capacite) return total;
        return Math.max(0, capacite - 1);
    }

    public static String missionsRestantes(int restantes) {
        return restantes == 1
            ? "+ 1 autre mission sur le téléphone"
            : "+ " + restantes + " autres missions sur le téléphone";
    }

    public static String finActualisation(boolean succes, String message) {
        // A non-blank message from the web side replaces the default text, even when succes is
        // false.
        if (message != null && !message.trim().isEmpty()) return message;
        return succes ? "Planning à jour" : "Synchronisation impossible";
    }

    private static String encoder(String valeur) {
        try {
            // URLEncoder does form encoding and turns spaces into '+'. They are swapped for %20
            // here, while a literal '+' in the address was already encoded as %2B and is not
            // affected.
            return URLEncoder.encode(valeur, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 support is guaranteed on every JVM, so this branch is not expected to run.
            throw new IllegalStateException(exception);
        }
    }

    public static boolean estAncien(long misAJourLe, long maintenant) {
        // Strictly greater: an age of exactly twelve hours, or a negative age, is not old.
        return maintenant - misAJourLe > AGE_ANCIEN_MS;
    }

}
