/*
 * Stand-in for an in-app purchase (see IabHelper): the item bought.
 */
package com.fenrivex.cutter.music.ringtone.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
