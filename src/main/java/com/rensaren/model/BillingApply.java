/*
 * One billing application with its electricity and service fees, type and rejection reason;
 * Serializable.
 */
package com.rensaren.model;

import java.io.Serializable;

public class BillingApply implements Serializable {
    public String id;
    public double electricityFees;
    public double serviceFee;
    public String createTime;
    public String applyType;
    public String rejectReason;
}
