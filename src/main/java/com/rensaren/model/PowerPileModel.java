/*
 * A charging pile model: id, name and input voltage.
 */
package com.rensaren.model;

import java.io.Serializable;

public class PowerPileModel implements Serializable {
    public String id;
    public String name;
    public String inputVoltage;
}
