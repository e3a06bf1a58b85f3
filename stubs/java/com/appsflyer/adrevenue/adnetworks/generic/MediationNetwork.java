/*
 * Stand-in for the mediation networks of AppsFlyer's ad-revenue connector (com.appsflyer:adrevenue, not served).
 */
package com.appsflyer.adrevenue.adnetworks.generic;

/**
 * Only applovinmax is defined here; AppsFlyer's enum lists many mediation networks.
 */
public enum MediationNetwork {
    applovinmax
}
