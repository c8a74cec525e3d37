/*
 * Holds one charging record as four plain strings with getters and setters; values are stored as
 * given, with no parsing or checks, and RecordAdapter reads them for display.
 */
package com.rensaren.activity.main.user.user_pile.ble;

/**
 * One charging record read from the pile.
 */
public class RecordModel {
    private String startDate;
    private String endDate;
    /**
     * The energy is kept as text, so RecordAdapter shows it as stored, with no unit added.
     */
    private String degree;
    private String reason;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
