/*
 * Stand-in for the Zoho Desk portal SDK's response model ProductsList (com.zoho.desk.asap.api.response): one page of products.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

public class ProductsList {
    public ArrayList<Product> data = new ArrayList<>();
}
