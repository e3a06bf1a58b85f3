/*
 * Stand-in for the Zoho Desk portal SDK's response model Product (com.zoho.desk.asap.api.response): a product.
 */
package com.zoho.desk.asap.api.response;

public class Product {
    public String id;
    public String productName;
}
