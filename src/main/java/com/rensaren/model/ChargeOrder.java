/*
 * One charging order: number, status, car, energy charged, actual and order amounts, electricity
 * fee, and the station and gun it ran on; Serializable.
 */
package com.rensaren.model;

import java.io.Serializable;

public class ChargeOrder implements Serializable {
    public String id;
    public String chargeNum;
    public String orderSta;
    public String carInfo;
    public double chargeCapacity;
    public String createTime;
    public double actuallyMoney;
    public double orderMoney;
    public double electricityFees;
    public String powerStationId;
    public String powerStationName;
    public String powerGunDeviceName;
    public String operators;
}
