/*
 * Keeps a random UUID per installation in default shared preferences under "ID", creating and
 * committing it on the first construction. The value sits in a static field, so getId on any
 * instance returns what the latest constructor loaded.
 */
package com.pelrovan.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class InstallationIdProvider {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private static String installationId;

    public InstallationIdProvider(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        installationId = prefs.getString("ID", "");
        if (installationId.equals("")) {
            installationId = createId();
            prefsEditor.putString("ID", installationId);
            prefsEditor.commit();
        }
    }

    private String createId() {
        return UUID.randomUUID().toString();
    }

    public String getId() {
        return installationId;
    }
}
