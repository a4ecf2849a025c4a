// Stand-in for the Adjust SDK's attribution: the network and campaign this install came from.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
}
