/*
 * Immutable record of one mission as the car screens show it: the day list, the sheet, the text
 * and the contact screens read its fields directly.
 */
package fr.welsavan.workplan.auto;

import java.util.Collections;
import java.util.List;

/** Une mission prête à être affichée dans la voiture. */
public final class MissionAuto {

    /**
     * JourAuto.mission compares ids with equals on this field, so a null id would throw during
     * lookups.
     */
    public final String id;
    public final String intitule;
    public final String heure;
    public final String horaires;
    public final String statut;
    public final String lieu;
    public final String equipe; // null s'il n'y en a pas
    public final String vehicules; // null s'il n'y en a pas
    /**
     * Double rather than double lets a missing coordinate be null.
     */
    public final Double latitude;
    public final Double longitude;
    public final String adresseNavigation;
    public final List<ContactAuto> contacts;

    public MissionAuto(String id, String intitule, String heure, String horaires, String statut, String lieu,
            String equipe, String vehicules, Double latitude, Double longitude, String adresseNavigation,
            List<ContactAuto> contacts) {
        this.id = id;
        this.intitule = intitule;
        this.heure = heure;
        this.horaires = horaires;
        this.statut = statut;
        this.lieu = lieu;
        this.equipe = equipe;
        this.vehicules = vehicules;
        this.latitude = latitude;
        this.longitude = longitude;
        this.adresseNavigation = adresseNavigation;
        // A read-only view: screens cannot change it, but it still reflects the list passed in,
        // and a null list throws here.
        this.contacts = Collections.unmodifiableList(contacts);
    }
}
