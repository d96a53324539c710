/*
 * Shows the cart screen: Data.cart in a ProductAdapter in "List" mode, its total and a checkout
 * bar. The adapter calls updateTotalPrice after every add or removal, so the total, the bar and
 * the empty text follow the cart. The checkout control opens CheckoutActivity.
 */
package com.bravalia.kstraders.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalia.kstraders.R;
import com.bravalia.kstraders.adapter.ProductAdapter;
import com.bravalia.kstraders.helper.Data;

public class CartActivity extends BaseActivity {

    private TextView totalPrice, no_record;
    private LinearLayout checkout_LL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        totalPrice = findViewById(R.id.total_price);
        no_record = findViewById(R.id.no_record);
        checkout_LL = findViewById(R.id.checkout_LL);

        RecyclerView recyclerView = findViewById(R.id.cart_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets Data.cart itself, so when an item's last unit is removed, its row
        // leaves this list too.
        recyclerView.setAdapter(new ProductAdapter(Data.cart, this, "List"));
        // Called once here so that a freshly opened cart shows its total, bar and empty text
        // before any click.
        updateTotalPrice();
    }

    public void onCheckoutClicked(View view) {
        startActivity(new Intent(getApplicationContext(), CheckoutActivity.class));
    }

    @Override
    public void updateTotalPrice() {
        double total = getTotalPrice();
        totalPrice.setText("Rs. " + total);
        checkout_LL.setVisibility(total == 0.00 ? View.GONE : View.VISIBLE);
        no_record.setVisibility(Data.cart.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
