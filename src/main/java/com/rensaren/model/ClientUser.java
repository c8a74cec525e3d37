/*
 * The user's profile: id, name, phone, email, avatar and a nested address split into province,
 * city, county and street; both classes are Serializable.
 */
package com.rensaren.model;

import java.io.Serializable;

public class ClientUser implements Serializable {
    public String id;
    public String username;
    public String phoneNumber;
    public String email;
    public String avatarUrl;
    public ClientUserAddress clientUserAddress;

    public static class ClientUserAddress implements Serializable {
        public String provinceName;
        public String cityName;
        public String countyName;
        public String address;
    }
}
