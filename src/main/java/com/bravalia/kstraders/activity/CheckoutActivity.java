/*
 * Shows the checkout sums once, in onCreate: the cart total, the saved delivery fee and the two
 * added together.
 */
package com.bravalia.kstraders.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bravalia.kstraders.R;
import com.bravalia.kstraders.util.SessionManager;

public class CheckoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // The order's sum: the cart's total and the delivery fee kept by the last product load.
        double total = getTotalPrice();
        // The fee is kept as text, "0.0" before any load saves one; for example a total of 480.0
        // and a fee of "40" show a payable of 520.0.
        double deliveryFee = Double.parseDouble(new SessionManager(this).deliveryFee());
        ((TextView) findViewById(R.id.total_price)).setText("Rs. " + total);
        ((TextView) findViewById(R.id.delivery_fee)).setText("Rs. " + deliveryFee);
        ((TextView) findViewById(R.id.payable)).setText("Rs. " + (total + deliveryFee));
    }
}
