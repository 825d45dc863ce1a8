package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Megvii face SDKs' licence Manager, that fetches licences from the licence server
 * (a licence server stand-in: it always refuses). takeLicenseFromNetwork gets no licence for any
 * registered manager, whatever the id.
 */
public class Manager {
    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager manager) {
        managers.add(manager);
    }

    public void takeLicenseFromNetwork(String uuid) {
        Log.w("Manager", "licence refused for " + uuid + " (" + managers.size() + " products)");
    }
}
