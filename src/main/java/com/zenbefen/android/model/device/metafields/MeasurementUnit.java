/*
 * Fixed set of units, each carrying the short suffix text shown after a measured value; None
 * carries an empty suffix, so nothing gets appended.
 */
package com.zenbefen.android.model.device.metafields;

public enum MeasurementUnit {
    None(""),

    //length
    Millimeter("mm"),
    Centimeter("cm"),
    Meter("m"),
    Kilometer("km"),
    Feet("feet"),
    SquareFeet("sq.ft"),
    Inch("inches"),
    Foot("ft"),
    Yard("yards"),
    Mile("miles"),

    //weight/mass
    Milligram("mg"),
    Gram("g"),
    Kilogram("kg"),
    Ton("ton"),

    Liter("liters"),
    Ounce("ounces"),
    Pint("pints"),
    Gallon("gallons"),


    //imperial
    Pound("pounds"),
    Stone("stones"),
    Quarter("quarters"),
    Hundredweight("hw"),

    //temperature
    Celsius("\u00b0C"),
    Fahrenheit("\u00b0F"),
    Kelvin("K"),

    Percentage("%"),

    RPM("RPM"),
    Step("steps"),

    //time
    Year("years"),
    Month("months"),
    Week("weeks"),
    Day("days"),
    Hour("hours"),
    Minute("min"),
    Second("sec");

    /**
     * Set once by the constructor and read only through getSuffix; Celsius and Fahrenheit use the
     * Unicode degree-sign escape.
     */
    private String suffix;

    MeasurementUnit(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
