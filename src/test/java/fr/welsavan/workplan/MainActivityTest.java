/*
 * Verifies that MainActivity starts a Capacitor bridge with a WebView, with the InstallateurApk
 * and SynchronisationAuto plugins registered. It also checks that window insets dispatched to the
 * WebView become its layout margins. The insets test builds one WindowInsetsCompat.Builder and
 * reuses it, changing only the keyboard inset between the two dispatches. The second case
 * therefore shows the margins returning to the system bar values once the keyboard closes.
 */
package fr.welsavan.workplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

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

    @Test
    public void lesInsetsDeviennentLesMargesDuWebView() {
        try (ActivityController<MainActivity> activite = Telephone.demarrer()) {
            WebView webView = activite.get().getBridge().getWebView();
            WindowInsetsCompat.Builder insets = new WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 60, 0, 40))
                    .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(30, 0, 20, 0));
            ViewCompat.dispatchApplyWindowInsets(webView,
                    insets.setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 500)).build());
            // Left 30 and right 20 come from the display cutout and top 60 from the system bars.
            // The bottom takes the 500 px keyboard inset over the 40 px bar. In these numbers,
            // each side takes the largest of the three insets.
            assertEquals(Arrays.asList(30, 60, 20, 500), marges(webView));

            ViewCompat.dispatchApplyWindowInsets(webView,
                    insets.setInsets(WindowInsetsCompat.Type.ime(), Insets.NONE).build());
            // With the ime inset reset to NONE, only the bottom changes, falling back to the 40 px
            // of the system bars.
            assertEquals(Arrays.asList(30, 60, 20, 40), marges(webView));
        }
    }

    /**
     * Reads the margins in left, top, right, bottom order to match the expected lists. The cast
     * throws ClassCastException if the WebView's layout params are not margin params.
     */
    private static List<Integer> marges(WebView webView) {
        ViewGroup.MarginLayoutParams marges = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        return Arrays.asList(marges.leftMargin, marges.topMargin, marges.rightMargin, marges.bottomMargin);
    }
}
