package fr.welsavan.workplan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void leBridgeDemarreAvecSesDeuxPlugins() {
        try (ActivityController<MainActivity> activite = Telephone.demarrer()) {
            Bridge bridge = activite.get().getBridge();
            assertNotNull(bridge.getWebView());
            assertSame(InstallateurApkPlugin.class,
                    bridge.getPlugin("InstallateurApk").getInstance().getClass());
            assertNotNull(bridge.getPlugin("SynchronisationAuto").getInstance());
        }
    }
}
