/*
 * A coupon with its name, end date and discount, all strings.
 */
package com.rensaren.model;

import java.io.Serializable;

public class UserCoupon implements Serializable {
    public String id;
    public String name;
    public String endDate;
    public String couponDiscount;
}
