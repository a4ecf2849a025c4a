// Stand-in for the Tune SDK: an item of a measured event.
package com.tune;

public class TuneEventItem {
    public final String itemname;
    public int quantity;
    public double unitPrice;
    public double revenue;

    public TuneEventItem(String itemname) {
        this.itemname = itemname;
    }
}
