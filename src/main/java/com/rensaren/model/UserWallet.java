/*
 * A wallet's personal and enterprise balances, kept as doubles.
 */
package com.rensaren.model;

public class UserWallet {
    public String id;
    public double personalBalance;
    public double enterpriseBalance;
}
