/*
 * Stand-in for the store choice of AppsFlyer's purchase connector (com.appsflyer:purchase-connector, not served).
 */
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
