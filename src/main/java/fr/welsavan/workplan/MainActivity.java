package fr.welsavan.workplan;

import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;

import fr.welsavan.workplan.auto.SynchronisationAutoPlugin;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Les plugins doivent être enregistrés avant super.onCreate(),
        // qui initialise le bridge Capacitor.
        registerPlugin(InstallateurApkPlugin.class);
        registerPlugin(SynchronisationAutoPlugin.class);
        super.onCreate(savedInstanceState);
        // Insets appliqués après super.onCreate() : le bridge existe alors.
        ajusterMargesAuClavier();
    }

    /**
     * À partir d'Android 15 (API 35), l'affichage bord à bord est imposé :
     * le WebView passerait sous les barres système et sous le clavier.
     *
     * On reporte les barres système et le clavier sur les marges
     * extérieures du WebView : il se termine au-dessus du clavier quand
     * celui-ci est ouvert, et retrouve sa taille sinon.
     */
    private void ajusterMargesAuClavier() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return; // bord à bord imposé seulement à partir d'Android 15
        }
        WebView webView = getBridge().getWebView();
        // Returning CONSUMED stops the insets here, so the page inside the WebView gets no bar or
        // keyboard insets and will not pad for them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(webView, (vue, insets) -> {
            Insets barres = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets clavier = insets.getInsets(WindowInsetsCompat.Type.ime());
            // Margins rather than padding: the whole WebView shrinks. The cast only works if the
            // WebView's parent layout uses MarginLayoutParams.
            ViewGroup.MarginLayoutParams marges = (ViewGroup.MarginLayoutParams) vue.getLayoutParams();
            marges.leftMargin = barres.left;
            marges.rightMargin = barres.right;
            marges.topMargin = barres.top;
            // En bas, le clavier l'emporte sur la barre de navigation quand il est ouvert
            marges.bottomMargin = Math.max(barres.bottom, clavier.bottom);
            // Setting the params again triggers a new layout. Without it, the new margins would
            // wait for an unrelated relayout.
            vue.setLayoutParams(marges);
            return WindowInsetsCompat.CONSUMED;
        });
        // Forces a first inset pass, so the margins are correct before any bar or keyboard change
        // happens.
        ViewCompat.requestApplyInsets(webView);
    }
}
