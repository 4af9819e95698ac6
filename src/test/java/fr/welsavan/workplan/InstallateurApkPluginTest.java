/*
 * Checks, under Robolectric, the web-to-native path of the InstallateurApk plugin. A message
 * posted through the bridge's JavaScript interface reaches installer, which either starts an
 * ACTION_VIEW activity on a FileProvider content URI or rejects the call. Telephone.appelWeb
 * returns the last script the bridge sent back to the WebView, so success or failure is read from
 * its JSON text. The started activity is taken from the application shadow's queue, which must
 * stay empty after a rejection.
 */
package fr.welsavan.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InstallateurApkPluginTest {

    @Test
    public void ouvreLInstallateurSurLUriDuFileProvider() throws Exception {
        try (ActivityController<MainActivity> activite = Telephone.demarrer()) {
            MainActivity application = activite.get();
            Bridge bridge = application.getBridge();
            // The APK goes into the cache directory because the expected URI maps it under the
            // provider's "cache" path. Two bytes are enough, since installer only checks that the
            // path is an existing file.
            File apk = new File(application.getCacheDir(), "workplan-2.apk");
            Files.write(apk.toPath(), new byte[] {0x50, 0x4b});

            String reponse = Telephone.appelWeb(bridge, "InstallateurApk", "installer", "1",
                    new JSObject().put("chemin", apk.getPath()));
            assertTrue(reponse, reponse.contains("\"success\":true"));
            Intent intent = shadowOf(application).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            // The authority is the package name plus ".fileprovider", as installer builds it. The
            // "cache" segment comes from the provider's path configuration for the cache
            // directory.
            assertEquals("content://fr.welsavan.workplan.fileprovider/cache/workplan-2.apk", intent.getData().toString());
            assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            String refus = Telephone.appelWeb(bridge, "InstallateurApk", "installer", "2",
                    new JSObject().put("chemin", new File(application.getCacheDir(), "absent.apk").getPath()));
            assertTrue(refus, refus.contains("\"success\":false") && refus.contains("Fichier APK introuvable"));
            // A null here proves the rejection returns before startActivity is reached.
            assertNull(shadowOf(application).getNextStartedActivity());
        }
    }
}
