// Stand-in for Fabric (io.fabric.sdk.android; the Fabric SDK is retired and not served): keeps the kits the app
// registers, so they can be looked up; it sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits.clone());
    }

    /**
     * Registers the app's kits, replacing those of an earlier call.
     */
    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }

    /**
     * The registered kit of that type, or null when Fabric has not been set up with one.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = singleton;
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
