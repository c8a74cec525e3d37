/*
 * One charging gun: number, power, voltage, supply, a state code read by StationActivity.gunState,
 * and its pile model.
 */
package com.rensaren.model;

import java.io.Serializable;

public class PowerGunDevice implements Serializable {
    public String id;
    public String num;
    public String power;
    public String inputVoltage;
    public String powerSupply;
    public String state;
    public PowerPileModel powerPileModel;
}
