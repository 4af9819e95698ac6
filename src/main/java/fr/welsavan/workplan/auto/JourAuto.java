package fr.welsavan.workplan.auto;

import java.util.Collections;
import java.util.List;

/** Les missions d'un jour, ses notes éventuelles. */
public final class JourAuto {

    /** Jour absent du planning, traité comme vide. */
    public static final JourAuto VIDE = new JourAuto(null, Collections.emptyList());

    /** Null s'il n'y en a pas. */
    public final String notes;
    public final List<MissionAuto> missions;

    public JourAuto(String notes, List<MissionAuto> missions) {
        this.notes = notes;
        // Wraps the list without copying: changes to the list passed in still show through. A null
        // list throws here.
        this.missions = Collections.unmodifiableList(missions);
    }

    public boolean aDesNotes() {
        return notes != null;
    }

    public MissionAuto mission(String id) {
        for (MissionAuto mission : missions) {
            // Every mission id must be non-null. If ids repeat, the first match wins, and null
            // means no match.
            if (mission.id.equals(id)) {
                return mission;
            }
        }
        return null;
    }
}
