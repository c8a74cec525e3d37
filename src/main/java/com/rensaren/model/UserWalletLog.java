/*
 * One wallet entry: amount, time, source and type.
 */
package com.rensaren.model;

public class UserWalletLog {
    public String id;
    public double money;
    public String createTime;
    public String sources;
    public String type;
}
