/*
 * Keeps the in-memory cart that every screen shares and finds an entry in it by product id.
 */
package com.bravalia.kstraders.helper;

import com.bravalia.kstraders.model.Product;

import java.util.ArrayList;

public class Data {

    /**
     * The cart: the products that the user put in it, each with its quantity. Static, so every
     * screen shares it for the app's life.
     */
    public static final ArrayList<Product> cart = new ArrayList<>();

    /**
     * The cart's entry for the product with this id, or null. Matched by id, since every load
     * makes new Product objects.
     */
    public static Product inCart(String id) {
        // This is a linear scan that returns the first match; the adapter adds an entry only when
        // this gives null, so there is at most one entry per id.
        for (Product product : cart) {
            if (product.getId().equals(id)) {
                return product;
            }
        }
        return null;
    }
}
