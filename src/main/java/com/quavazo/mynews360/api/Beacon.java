package com.quavazo.mynews360.api;

import com.quavazo.mynews360.logic.Api360;
import com.quavazo.mynews360.logic.ApiMts;
import com.quavazo.mynews360.logic.App360;
import com.quavazo.mynews360.logic.DownloadOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A BLE beacon configured for the portal; being near it enables content.
 */
public class Beacon {

    private static final String BEACONS_PATH = "publisher/beacons/list/";

    private final String _id;
    private final String _uuid;
    private final Integer _major;
    private final Integer _minor;
    private final String _name;

    private Beacon(String id, String uuid, Integer major, Integer minor, String name) {
        _id = id;
        _uuid = uuid;
        _major = major;
        _minor = minor;
        _name = name;
    }

    /**
     * The portal's beacons; empty when there are none or they cannot be had. The JSON is an array of
     * {"id", "uuid", "major", "minor", "name"}; without a major or minor any value matches.
     */
    public static List<Beacon> download(DownloadOptions opts) {
        List<Beacon> beacons = new ArrayList<>();
        // With App360 enabled the list comes from Api360, otherwise from ApiMts; both are asked
        // for the same path.
        JSONArray json = (App360.isEnabled() ? new Api360(BEACONS_PATH, 1, false, opts) : new ApiMts(BEACONS_PATH, 1, false, opts))
                .downloadAsJsonArray();
        // A failed download gives an empty list, never null, so callers need no null check.
        if (json == null) {
            return beacons;
        }
        for (int i = 0; i < json.length(); i++) {
            JSONObject beacon = json.optJSONObject(i);
            // Entries that are not objects or have no id or uuid are skipped, so one bad entry
            // does not lose the rest.
            if (beacon == null || beacon.isNull("id") || beacon.isNull("uuid")) {
                continue;
            }
            // isNull is checked first because optInt would turn a missing major or minor into 0, a
            // real value; null keeps it matching any.
            beacons.add(new Beacon(beacon.optString("id"), beacon.optString("uuid"),
                    beacon.isNull("major") ? null : beacon.optInt("major"),
                    beacon.isNull("minor") ? null : beacon.optInt("minor"),
                    beacon.optString("name", "")));
        }
        return beacons;
    }

    public String getId() { return _id; }

    public String getUuid() { return _uuid; }

    /** The major number, or null to match any. */
    public Integer getMajor() { return _major; }

    /** The minor number, or null to match any. */
    public Integer getMinor() { return _minor; }

    public String getName() { return _name; }
}
