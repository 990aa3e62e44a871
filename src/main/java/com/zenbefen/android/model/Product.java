package com.zenbefen.android.model;

/**
 * Name and logo of a device product, kept by UserProfile per product id.
 */
public class Product {

    private String name;
    private String logoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Takes the product name and logo url from the device.
     */
    public void update(Device device) {
        this.name = device.getProductName();
        this.logoUrl = device.getProductLogoUrl();
    }
}
