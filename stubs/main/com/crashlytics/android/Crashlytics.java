// Stand-in for Crashlytics (com.crashlytics.sdk.android 2.x; retired and not served): log(String) writes to logcat
// and, while an enabled Crashlytics kit is registered with Fabric, keeps the message in memory. Nothing is reported.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    /** Messages kept by log(String), oldest first. */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Always writes to logcat, unlike the library's log(String), which only records the message.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null && !kit.core.isDisabled()) {
            logged.add(msg);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        /** Without a core, reporting is enabled. */
        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
