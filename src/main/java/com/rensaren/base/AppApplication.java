package com.rensaren.base;

import com.amap.api.maps.model.LatLng;
import com.frame.BaseApplication;
import com.rensaren.model.ClientUser;

public class AppApplication extends BaseApplication {
    /**
     * The logged-in user, or null while nobody is logged in.
     */
    public ClientUser loginUser;
    /**
     * The device location once known, or null.
     */
    public LatLng userLocation;
}
