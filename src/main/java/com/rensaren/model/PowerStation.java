/*
 * One charging station: lat/lng position, logo, parking notes, free and total gun counts, distance
 * from the user, and the price period now in force.
 */
package com.rensaren.model;

import java.io.Serializable;

public class PowerStation implements Serializable {
    public String id;
    public String name;
    public String address;
    public double lat;
    public double lng;
    public String siteLogo;
    public String parkingInstructions;
    public int deviceFreeCount;
    public int deviceGunCount;
    public double userDistance;
    public PowerPriceSet thisTimePowerPriceSet;
}
