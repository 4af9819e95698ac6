package fr.welsavan.workplan;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part de l'hôte que Robolectric n'a pas : le contrôleur des service workers du WebView,
 * auquel le bridge Capacitor confie son client au démarrage. Il garde ce client.
 */
@Implements(ServiceWorkerController.class)
public class OmbreServiceWorkerController {

    private static final ServiceWorkerController CONTROLEUR = new ServiceWorkerController() {
        private ServiceWorkerClient client;

        @Override
        public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
            return null;
        }

        @Override
        public void setServiceWorkerClient(ServiceWorkerClient client) {
            this.client = client;
        }
    };

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return CONTROLEUR;
    }
}
