/*
 * A user's car, identified by id and plate number.
 */
package com.rensaren.model;

import java.io.Serializable;

public class UserCar implements Serializable {
    public String id;
    public String plateNumber;
}
