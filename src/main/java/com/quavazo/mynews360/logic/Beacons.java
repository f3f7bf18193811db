package com.quavazo.mynews360.logic;

import com.quavazo.mynews360.MyNewsApp;
import com.quavazo.mynews360.api.Beacon;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Monitors the portal's beacons (one region each) and tells listeners when the device comes near
 * one of them or leaves it.
 */
public class Beacons {

    private static final String TAG = ":Beacons:";
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    public interface iOnBeaconStateChanged {
        void onBeaconStateChanged(Beacon beacon, boolean enabled);
    }

    private static List<Beacon> _beacons = null;
    private static final Map<Integer, iOnBeaconStateChanged> _listeners = new HashMap<>();
    private static int _nextListenerKey = 0;
    // Ids of the beacons the device is near.
    private static final Set<String> _inside = new HashSet<>();

    // The beacons as last downloaded (read from the disc cache, as this runs at app start).
    private static synchronized List<Beacon> getBeacons() {
        if (_beacons == null) {
            _beacons = Beacon.download(DownloadOptions.discOnly());
        }
        return _beacons;
    }

    /** Scanning is enabled when the portal has beacons configured; the list is read at each app start. */
    public static synchronized boolean isBeaconScanningEnabled() {
        _beacons = null;
        return !getBeacons().isEmpty();
    }

    /** Binds the app to the beacon service; monitoring starts in onBeaconServiceConnect. */
    public static void startBeaconScanning(MyNewsApp app) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        manager.bind(app);
    }

    public static void onBeaconServiceConnect(MyNewsApp app) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        manager.addMonitorNotifier(app);
        for (Beacon beacon : getBeacons()) {
            manager.startMonitoring(new Region(beacon.getId(), Identifier.parse(beacon.getUuid()),
                    beacon.getMajor() == null ? null : Identifier.fromInt(beacon.getMajor()),
                    beacon.getMinor() == null ? null : Identifier.fromInt(beacon.getMinor())));
        }
    }

    public static void didEnterRegion(MyNewsApp app, Region region) {
        setState(region, true);
    }

    public static void didExitRegion(MyNewsApp app, Region region) {
        setState(region, false);
    }

    public static void didDetermineStateForRegion(MyNewsApp app, int state, Region region) {
        setState(region, state == MonitorNotifier.INSIDE);
    }

    /** Registers a listener; the returned key removes it. */
    public static synchronized int addOnBeaconStateChangedListener(iOnBeaconStateChanged listener) {
        int key = _nextListenerKey++;
        _listeners.put(key, listener);
        return key;
    }

    public static synchronized void removeOnBeaconStateChangedListener(int key) {
        _listeners.remove(key);
    }

    // Listeners hear of a beacon only when its state changes (entering also reports the state).
    private static void setState(Region region, boolean inside) {
        Beacon changed = null;
        List<iOnBeaconStateChanged> listeners;
        synchronized (Beacons.class) {
            for (Beacon beacon : getBeacons()) {
                if (beacon.getId().equals(region.getUniqueId())) {
                    boolean wasInside = _inside.contains(beacon.getId());
                    if (wasInside != inside) {
                        if (inside) {
                            _inside.add(beacon.getId());
                        } else {
                            _inside.remove(beacon.getId());
                        }
                        changed = beacon;
                    }
                    break;
                }
            }
            listeners = new ArrayList<>(_listeners.values());
        }
        if (changed == null) {
            return;
        }
        Utils.log_d(TAG, (inside ? "Near " : "Left ") + changed.getName(), true);
        for (iOnBeaconStateChanged listener : listeners) {
            listener.onBeaconStateChanged(changed, inside);
        }
    }
}
