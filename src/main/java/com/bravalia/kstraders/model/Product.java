/*
 * Holds one catalogue product: fixed fields from the constructor, a few set afterwards, and the
 * quantity that the cart counts. Prices stay as text and are parsed in getPrice on every call.
 */
package com.bravalia.kstraders.model;

public class Product {

    private final String id, cat_id, name, description, attribute, currency, mrp_price, offer, image;
    private String out_of_stock, discount, p_images;
    /**
     * The units in the cart; this is 0 for a product not yet added, and the adapter changes it on
     * each add or removal.
     */
    private int quantity;

    public Product(String id, String cat_id, String name, String description, String attribute,
                   String currency, String mrp_price, String offer, String image) {
        this.id = id;
        this.cat_id = cat_id;
        this.name = name;
        this.description = description;
        this.attribute = attribute;
        this.currency = currency;
        this.mrp_price = mrp_price;
        this.offer = offer;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The mrp_price less the discount, which is an amount.
     */
    public double getPrice() {
        // Both texts are parsed on every call, so setDiscount must have been called first; for
        // example mrp_price "450" and discount "50" give 400.0.
        return Double.parseDouble(mrp_price) - Double.parseDouble(discount);
    }

    public String getOut_of_stock() {
        return out_of_stock;
    }

    public void setOut_of_stock(String out_of_stock) {
        this.out_of_stock = out_of_stock;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setP_images(String p_images) {
        this.p_images = p_images;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
