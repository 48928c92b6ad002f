/*
 * Stand-in for a store item's details (see IabHelper); the stand-in store has none to give.
 */
package com.fenrivex.cutter.music.ringtone.billing;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
