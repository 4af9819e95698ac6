/*
 * Checks the car service on two points. The host validator depends on whether the app is
 * debuggable, and the first screen lists days. Writing the summary to preferences redraws the top
 * screen, but only for the summary key and only while the session is alive.
 */
package fr.welsavan.workplan.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import androidx.car.app.AppManager;
import androidx.car.app.HostInfo;
import androidx.car.app.ScreenManager;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestAppManager;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.validation.HostValidator;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkplanCarAppServiceTest {

    @Test
    public void validateurSelonLaVersionEtPremierEcran() {
        WorkplanCarAppService service = Robolectric.setupService(WorkplanCarAppService.class);
        // A debuggable build is treated like a workshop install, where any host is accepted.
        service.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, service.createHostValidator());

        // Without the debug flag the validator is a list of allowed hosts, so an unknown package
        // with a foreign uid is refused.
        service.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        HostValidator validateur = service.createHostValidator();
        assertNotSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, validateur);
        assertTrue(validateur.getAllowedHosts().containsKey(Voiture.HOTE));
        assertFalse(validateur.isValidHost(new HostInfo("com.exemple.hote", Process.myUid() + 1)));

        // A null summary writes nothing, so this checks the first screen the session shows before
        // any data exists.
        TestCarContext voiture = Voiture.lancer(null, 1);
        assertTrue(voiture.getCarService(ScreenManager.class).getTop() instanceof EcranJours);
    }

    @Test
    public void leResumeEcritRedessineLEcranDuDessus() {
        TestCarContext voiture = TestCarContext.createCarContext(RuntimeEnvironment.getApplication());
        SessionController session = Voiture.demarrer(voiture, 1);
        TestAppManager appManager = (TestAppManager) voiture.getCarService(AppManager.class);

        // Counts the templates returned so far. Each redraw of the top screen adds one.
        int avant = appManager.getTemplatesReturned().size();
        // Writing the summary key causes exactly one more template to be returned.
        Voiture.ecrireResume(voiture, Voiture.resume(1L, ""));
        assertEquals(avant + 1, appManager.getTemplatesReturned().size());

        // Another key in the same preferences file must not trigger a redraw.
        voiture.getSharedPreferences(DepotResume.FICHIER_PREFERENCES, Context.MODE_PRIVATE).edit().putString("autre", "x").commit();
        assertEquals(avant + 1, appManager.getTemplatesReturned().size());

        // After the session is destroyed, a new summary no longer redraws anything, so the
        // preference listener does not outlive the session.
        session.moveToState(Lifecycle.State.DESTROYED);
        Voiture.ecrireResume(voiture, Voiture.resume(2L, ""));
        assertEquals(avant + 1, appManager.getTemplatesReturned().size());
    }
}
