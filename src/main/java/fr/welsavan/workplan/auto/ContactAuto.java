/*
 * Holds a contact's label, which screens treat as optional, and the number dialled when chosen.
 */
package fr.welsavan.workplan.auto;

/** Contact appelable depuis la voiture. */
public final class ContactAuto {
    public final String libelle;
    public final String numero;

    public ContactAuto(String libelle, String numero) {
        this.libelle = libelle;
        this.numero = numero;
    }
}
