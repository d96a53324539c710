/*
 * Base for the shop's screens. It makes a progress dialog and turns on the up arrow, which
 * onOptionsItemSelected turns into finish. It also sums the shared Data.cart afresh on each call,
 * so cartCount and getTotalPrice always reflect the latest adds and removals. The empty hooks let
 * a subclass refresh its own views when the adapter changes the cart.
 */
package com.bravalia.kstraders.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bravalia.kstraders.helper.Data;
import com.bravalia.kstraders.model.Product;

public class BaseActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The number of units in the cart.
     */
    public int cartCount() {
        int count = 0;
        for (Product product : Data.cart) {
            count += product.getQuantity();
        }
        return count;
    }

    /**
     * Sums quantity times unit price over the cart, for example 2 units at 400.0 and 1 at 140.0
     * give 940.0; an empty cart gives 0.
     */
    public double getTotalPrice() {
        double total = 0;
        for (Product product : Data.cart) {
            total += product.getQuantity() * product.getPrice();
        }
        return total;
    }

    // The adapter calls these on the screen that shows it, after adding or taking out a unit.
    public void onAddProduct() {
    }

    public void onRemoveProduct() {
    }

    public void updateTotalPrice() {
    }
}
