/*
 * Graph bucket sizes, each with a one-letter code and its length in milliseconds; getLabel gives
 * fixed English text per size.
 */
package com.zenbefen.android.model.enums;

public enum GraphGranularityType {

    SECOND('s', 1000),
    MINUTE('m', 60 * 1000),
    HOURLY('h', 60 * 60 * 1000),
    /**
     * 24*60*60*1000 = 86,400,000 is computed in int and still fits before widening to long.
     */
    DAILY('d', 24 * 60 * 60 * 1000);

    public char type;
    public long scale;

    GraphGranularityType(char type, long scale) {
        this.type = type;
        this.scale = scale;
    }

    /**
     * Returns the string label of this granularity.
     *
     * @return label
     */
    public String getLabel() {
        switch (this) {
            case SECOND:
                return "1 sec";
            case MINUTE:
                return "1 min";
            case DAILY:
                return "1 day";
            case HOURLY:
            default:
                return "1 hr";
        }
    }

}
