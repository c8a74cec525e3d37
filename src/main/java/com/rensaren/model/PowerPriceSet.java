/*
 * A price period with start and end times; StationActivity shows price plus servicePrice as the
 * unit total.
 */
package com.rensaren.model;

import java.io.Serializable;

public class PowerPriceSet implements Serializable {
    public String id;
    public String startTime;
    public String endTime;
    public Price price;

    public static class Price implements Serializable {
        public double price;
        public double servicePrice;
    }
}
