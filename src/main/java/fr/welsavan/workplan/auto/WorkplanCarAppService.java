/*
 * Entry point for the car host. Debuggable builds accept any host, other builds only the hosts in
 * the allowlist resource, and each connection gets a new WorkplanSession.
 */
package fr.welsavan.workplan.auto;

import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;
import androidx.car.app.R;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

public final class WorkplanCarAppService extends CarAppService {
    @Override
    public HostValidator createHostValidator() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application.
        boolean debogage = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debogage
            ? HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
            : new HostValidator.Builder(getApplicationContext())
                .addAllowedHosts(R.array.hosts_allowlist_sample)
                .build();
    }

    @Override
    public Session onCreateSession() {
        return new WorkplanSession();
    }
}
