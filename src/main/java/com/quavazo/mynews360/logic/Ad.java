package com.quavazo.mynews360.logic;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * One DFP ad slot: the unit to load, the sizes it accepts and the request to load it with.
 */
public class Ad {
    private final String _unitId;
    private final AdSize[] _size;
    private final PublisherAdRequest _request;

    public Ad(String unitId, AdSize[] size, PublisherAdRequest request) {
        _unitId = unitId;
        // The array is kept as given, so later changes to it by the caller show in getSize.
        _size = size;
        _request = request;
    }

    public String getUnitId() {
        return _unitId;
    }

    public AdSize[] getSize() {
        return _size;
    }

    public PublisherAdRequest getRequest() {
        return _request;
    }
}
