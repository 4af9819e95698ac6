package fr.welsavan.workplan.auto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;

import androidx.car.app.AppManager;
import androidx.car.app.HandshakeInfo;
import androidx.car.app.HostInfo;
import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegate;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.testing.ScreenController;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fait sous Robolectric la part d'Android Auto, avec androidx.car.app:app-testing : lie le
 * service, mène la session jusqu'à RESUMED, lit l'écran du dessus et touche ses lignes et
 * actions par leur titre.
 */
public final class Voiture {

    /** Paquet de l'hôte Android Auto sur le téléphone. */
    static final String HOTE = "com.google.android.projection.gearhead";

    private Voiture() {
    }

    /** Ce que la partie web enregistre par Preferences, dans le stockage de Capacitor. */
    public static void ecrireResume(Context context, String json) {
        context.getSharedPreferences(DepotResume.FICHIER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(DepotResume.CLE_RESUME, json).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Un résumé v1 tel que l'écrit la partie web ; les apostrophes tiennent lieu de guillemets. */
    public static String resume(long genereLe, String jours) {
        return ("{'version':1,'genere_le':" + genereLe + ",'jours':{" + jours + "}}").replace('\'', '"');
    }

    /** Le résumé écrit, la voiture liée au niveau d'API donné ; rend le contexte de la voiture. */
    public static TestCarContext lancer(String resume, int niveauApi) {
        Context application = RuntimeEnvironment.getApplication();
        if (resume != null) {
            ecrireResume(application, resume);
        }
        TestCarContext voiture = TestCarContext.createCarContext(application);
        demarrer(voiture, niveauApi);
        return voiture;
    }

    /** Les toasts que la voiture a affichés. */
    public static List<CharSequence> toasts(TestCarContext voiture) {
        return ((TestAppManager) voiture.getCarService(AppManager.class)).getToastsShown();
    }

    /**
     * Lie le service comme Android Auto : le validateur d'hôte doit accepter l'hôte, la poignée
     * de main fixe le niveau d'API de la voiture, puis la session est menée jusqu'à RESUMED.
     */
    public static SessionController demarrer(TestCarContext voiture, int niveauApi) {
        // Comme une version de débogage installée depuis l'atelier : tout hôte est accepté.
        voiture.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        WorkplanCarAppService service = Robolectric.setupService(WorkplanCarAppService.class);
        if (!service.createHostValidator().isValidHost(new HostInfo(HOTE, Process.myUid() + 1))) {
            throw new SecurityException("Hôte refusé par le validateur : " + HOTE);
        }
        voiture.updateHandshakeInfo(new HandshakeInfo(HOTE, niveauApi));
        Session session = service.onCreateSession();
        SessionController controleur = new SessionController(session, voiture, new Intent())
                .moveToState(Lifecycle.State.RESUMED);
        afficherLeDessus(voiture);
        return controleur;
    }

    /** Comme l'hôte, mène l'écran du dessus jusqu'à RESUMED s'il ne l'est pas encore. */
    private static void afficherLeDessus(TestCarContext voiture) {
        Screen dessus = voiture.getCarService(ScreenManager.class).getTop();
        if (!dessus.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            new ScreenController(dessus).moveToState(Lifecycle.State.RESUMED);
        }
    }

    /** Le gabarit que l'écran du dessus donne à la voiture. */
    public static Template gabarit(TestCarContext voiture) {
        return voiture.getCarService(ScreenManager.class).getTop().onGetTemplate();
    }

    /** Touche la ligne ou l'action de ce titre sur l'écran du dessus. */
    public static void toucher(TestCarContext voiture, String titre) {
        OnClickDelegate touche = lire(gabarit(voiture), new StringBuilder()).get(titre);
        if (touche == null) {
            throw new IllegalArgumentException("Rien à toucher sous le titre « " + titre + " »");
        }
        touche.sendClick(new OnDoneCallback() { });
        shadowOf(Looper.getMainLooper()).idle();
        afficherLeDessus(voiture);
    }

    /** L'écran tel que la voiture l'affiche : titre, lignes et leurs textes, actions. */
    public static String decrire(Template gabarit) {
        StringBuilder texte = new StringBuilder();
        lire(gabarit, texte);
        return texte.toString();
    }

    private static Map<String, OnClickDelegate> lire(Template gabarit, StringBuilder texte) {
        Map<String, OnClickDelegate> touches = new LinkedHashMap<>();
        if (gabarit instanceof ListTemplate) {
            ListTemplate liste = (ListTemplate) gabarit;
            texte.append("# ").append(liste.getTitle()).append('\n');
            ItemList items = liste.getSingleList();
            if (items.getItems().isEmpty()) {
                texte.append(items.getNoItemsMessage()).append('\n');
            }
            for (Item item : items.getItems()) {
                ligne((Row) item, texte, touches);
            }
            actions(liste.getActionStrip(), null, texte, touches);
        } else if (gabarit instanceof PaneTemplate) {
            PaneTemplate panneau = (PaneTemplate) gabarit;
            texte.append("# ").append(panneau.getTitle()).append('\n');
            for (Row ligne : panneau.getPane().getRows()) {
                ligne(ligne, texte, touches);
            }
            actions(panneau.getActionStrip(), panneau.getPane().getActions(), texte, touches);
        } else if (gabarit instanceof MessageTemplate) {
            MessageTemplate message = (MessageTemplate) gabarit;
            texte.append("# ").append(message.getTitle()).append('\n').append(message.getMessage()).append('\n');
            actions(message.getActionStrip(), message.getActions(), texte, touches);
        } else if (gabarit instanceof LongMessageTemplate) {
            LongMessageTemplate message = (LongMessageTemplate) gabarit;
            texte.append("# ").append(message.getTitle()).append('\n').append(message.getMessage()).append('\n');
            actions(message.getActionStrip(), message.getActions(), texte, touches);
        }
        return touches;
    }

    private static void ligne(Row ligne, StringBuilder texte, Map<String, OnClickDelegate> touches) {
        texte.append("- ").append(ligne.getTitle());
        for (CarText detail : ligne.getTexts()) {
            texte.append(" | ").append(detail);
        }
        texte.append('\n');
        if (ligne.getOnClickDelegate() != null) {
            touches.put(ligne.getTitle().toString(), ligne.getOnClickDelegate());
        }
    }

    private static void actions(ActionStrip barre, List<Action> autres, StringBuilder texte,
            Map<String, OnClickDelegate> touches) {
        List<Action> toutes = new ArrayList<>();
        if (barre != null) {
            toutes.addAll(barre.getActions());
        }
        if (autres != null) {
            toutes.addAll(autres);
        }
        for (Action action : toutes) {
            if (action.getTitle() != null) {
                texte.append("[").append(action.getTitle()).append("] ");
                touches.put(action.getTitle().toString(), action.getOnClickDelegate());
            }
        }
        if (!toutes.isEmpty()) {
            texte.append('\n');
        }
    }
}
