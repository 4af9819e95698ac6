package fr.welsavan.workplan;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;

/**
 * Installe un APK que la partie web a téléchargé : l'installateur du système s'ouvre sur
 * une URI content:// du FileProvider de l'application (res/xml/file_paths).
 */
@CapacitorPlugin(name = "InstallateurApk")
public class InstallateurApkPlugin extends Plugin {
    static final String TYPE_APK = "application/vnd.android.package-archive";

    @PluginMethod
    public void installer(PluginCall call) {
        String chemin = call.getString("chemin");
        if (chemin == null || !new File(chemin).isFile()) {
            call.reject("Fichier APK introuvable : " + chemin);
            return;
        }
        Uri uri = FileProvider.getUriForFile(
                getContext(), getContext().getPackageName() + ".fileprovider", new File(chemin));
        // L'installateur lit le fichier grâce à la permission accordée sur cette seule URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, TYPE_APK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        call.resolve();
    }
}
