/*
 * Shows the products of one category in a list or two-column grid, fetched from a web service and
 * kept in one products list that the adapter is built from. onCreate reads the category id from
 * the launching intent, builds the adapter, shows the current cart total and starts
 * productVolleyAPI. On success, its listener refills products, stores the delivery fee in the
 * session and refreshes the adapter. A static cart counter, set from cartCount() on creation and
 * moved by onAddProduct and onRemoveProduct, is drawn into the cart menu icon each time the
 * options menu is rebuilt. The checkout bar is shown only while the cart total is non-zero.
 */
package com.bravalia.kstraders.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bravalia.kstraders.MyApplication;
import com.bravalia.kstraders.R;
import com.bravalia.kstraders.adapter.ProductAdapter;
import com.bravalia.kstraders.helper.Converter;
import com.bravalia.kstraders.helper.Data;
import com.bravalia.kstraders.model.Product;
import com.bravalia.kstraders.util.SessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the base activity's onAddProduct, onRemoveProduct and updateTotalPrice hooks, and uses
 * its cartCount, getTotalPrice and progressDialog.
 */
public class ProductActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Layout mode handed to each new ProductAdapter; onToggleClicked flips it between "List" and
     * "Grid", compared ignoring case.
     */
    String Tag = "List";
    TextView totalPrice;
    private TextView no_record;
    private SessionManager sessionManager;
    private LinearLayout checkout_LL;

    /**
     * Static, so one count is shared by every instance of this activity; onCreate resets it from
     * cartCount(), and the add and remove callbacks shift it by one without re-reading the cart.
     */
    private static int cart_count;

    /**
     * onCreate overwrites this with the intent's cat_id extra, and a missing extra becomes an
     * empty string before the request is built.
     */
    private String vCatID = "21";

    /**
     * Both response handlers clear and refill this same list in place and then notify mAdapter,
     * which was constructed with it.
     */
    private ArrayList<Product> products = new ArrayList<>();
    Data data;
    ProductAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        sessionManager = new SessionManager(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        ActionBar actionBar = getSupportActionBar();
        // Runs before the back-button setup because setDisplayOptions replaces every display flag;
        // if it ran afterwards, it would clear the home and up flags set below.
        changeActionBarTitle(actionBar);

        //Set Back Button
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(icon);

        // Read once here; from then on the callbacks below keep the count in step, and the menu
        // icon is drawn from it.
        cart_count = cartCount();

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.product_rv);
        totalPrice = findViewById(R.id.total_price);
        checkout_LL = findViewById(R.id.checkout_LL);
        no_record = findViewById(R.id.no_record);

        data = new Data();
        setUpRecyclerView();

        // getStringExtra returns null for a missing key rather than throwing; that null is turned
        // into an empty string just below.
        try {
            vCatID = getIntent().getStringExtra("cat_id");
        } catch (Exception e) {

        }
        if (vCatID == null) {
            vCatID = "";
        }

        // Sets the cart total and hides the checkout bar for an empty cart before the product
        // request is sent, so the bar is correct while products load.
        updateTotalPrice();
        productVolleyAPI();

    }

    /**
     * Replaces the action bar title with a centred bold TextView; passing DISPLAY_SHOW_CUSTOM
     * alone turns the default title off, so only this view shows.
     */
    private void changeActionBarTitle(ActionBar actionBar) {
        final RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        final TextView textView = new TextView(getApplicationContext());
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText("Products");
        textView.setTextSize(20);
        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM
        );
        actionBar.setCustomView(textView);
    }

    public void onCheckoutClicked(View view) {
        startActivity(new Intent(getApplicationContext(), CheckoutActivity.class));
    }

    /**
     * Builds a fresh adapter over the same products list with a vertical linear layout, so
     * already-loaded items reappear at once without a new request.
     */
    private void setUpRecyclerView() {
        data = new Data();

        mAdapter = new ProductAdapter(products, this, Tag);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Grid counterpart of setUpRecyclerView with two columns; it also builds a fresh adapter so
     * the new Tag reaches it through the constructor.
     */
    private void setUpGridRecyclerView() {
        data = new Data();

        mAdapter = new ProductAdapter(products, this, Tag);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * Tag is switched before the setup call because the new adapter receives it at construction;
     * the toggle never refetches data.
     */
    public void onToggleClicked(View view) {
        if (Tag.equalsIgnoreCase("List")) {
            Tag = "Grid";
            setUpGridRecyclerView();
        } else {
            Tag = "List";
            setUpRecyclerView();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // cart_action opens the cart screen; android.R.id.home is the up arrow enabled in onCreate
        // and simply finishes this screen.
        switch (id) {
            case R.id.cart_action:
                startActivity(new Intent(getApplicationContext(), CartActivity.class));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The badge icon is regenerated from cart_count on every menu creation, which is why the
        // cart callbacks call invalidateOptionsMenu.
        MenuItem bagItem = menu.findItem(R.id.cart_action);
        bagItem.setIcon(Converter.convertLayoutToImage(this, cart_count, R.drawable.ic_shopping_basket));

        return true;
    }

    @Override
    public void onAddProduct() {
        // Counted locally rather than re-read from the cart; invalidateOptionsMenu makes the
        // system rebuild the menu, so onCreateOptionsMenu redraws the badge.
        cart_count++;
        invalidateOptionsMenu();
    }

    @Override
    public void onRemoveProduct() {
        // The count is not clamped at zero; whatever value results is passed to the icon as is.
        cart_count--;
        invalidateOptionsMenu();
    }

    /**
     * Posts the product request through the app-wide Volley queue; Volley runs both listeners on
     * the main thread, so they update views directly.
     */
    private void productVolleyAPI() {

        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, "https://store.example/admin/json/webservice.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Cleared before parsing, so a failure part way through the array
                            // leaves only the products added before it; for example, an error on
                            // the third item shows the first two.
                            products.clear();

                            // Newlines are removed from the body before it is parsed as a single
                            // JSON object.
                            response = response.trim().replaceAll("\n", "");

                            JSONObject jObj = new JSONObject(response);
                            String message = jObj.getString("message");

                            // Defaults to "0.0" when the key is absent, and is stored in the
                            // session before the message is checked, so even a non-success reply
                            // updates the fee.
                            String delivery_fee = "0.0";
                            if (jObj.has("delivery_fee")) {
                                delivery_fee = jObj.getString("delivery_fee");
                            }
                            sessionManager.deliveryFee(delivery_fee);

                            // Any message other than "success" leaves products empty, so the
                            // no-record text is shown.
                            if (message.equals("success")) {
                                // Two response shapes are accepted: items under "Products" carry
                                // attribute and mrp_price directly, while items under "products"
                                // nest the price in a product_price array.
                                if (jObj.has("Products")) {
                                    JSONArray results = jObj.getJSONArray("Products");
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject jsonObject = results.getJSONObject(i);

                                        // The currency "Rs." and the "10 % Off" label are fixed
                                        // here. Only image has a fallback; a missing id, cat_id,
                                        // name, description, attribute or mrp_price throws and
                                        // ends the loop through the outer catch.
                                        Product product = new Product(jsonObject.getString("id"),
                                                jsonObject.getString("cat_id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("description"),
                                                jsonObject.getString("attribute"),
                                                "Rs.",
                                                jsonObject.getString("mrp_price"),
                                                "10 % Off",
                                                (jsonObject.has("image")) ?
                                                        jsonObject.getString("image") : "");
                                        // out_of_stock is required; its absence throws, like the
                                        // constructor fields above.
                                        product.setOut_of_stock(jsonObject.getString("out_of_stock"));

                                        // A missing key, or any value whose text contains "null",
                                        // becomes "0"; org.json returns a JSON null as the text
                                        // "null", so {"discount": null} is stored as "0".
                                        String discount = "0";
                                        if (jsonObject.has("discount")) {
                                            discount = jsonObject.getString("discount");
                                        }

                                        if (discount == null) {
                                            discount = "0";
                                        }
                                        if (discount.contains("null")) {
                                            discount = "0";
                                        }

                                        product.setDiscount(discount);

                                        // Without a product_image array the product keeps the text
                                        // "[]"; images are handed over as a JSON string, not
                                        // parsed here.
                                        JSONArray p_images = new JSONArray();
                                        try {
                                            p_images = jsonObject.getJSONArray("product_image");
                                        } catch (Exception p) {
                                        }
                                        product.setP_images(p_images.toString());

                                        products.add(product);
                                    }

                                } else if (jObj.has("products")) {
                                    JSONArray results = jObj.getJSONArray("products");
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject jsonObject = results.getJSONObject(i);

                                        // The price is the mrp_price of the first product_price
                                        // entry; an absent or empty array, or an entry without
                                        // mrp_price, leaves it as "".
                                        String price = "";
                                        try {
                                            JSONArray j_price = jsonObject.getJSONArray("product_price");
                                            price = j_price.getJSONObject(0).getString("mrp_price");
                                        } catch (Exception e) {

                                        }

                                        // In this shape the attribute is always "1 KG", and the
                                        // nested price found above replaces a direct mrp_price.
                                        Product product = new Product(jsonObject.getString("id"),
                                                jsonObject.getString("cat_id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("description"),
                                                "1 KG",
                                                "Rs.",
                                                price,
                                                "10 % Off",
                                                (jsonObject.has("image")) ?
                                                        jsonObject.getString("image") : "");
                                        product.setOut_of_stock(jsonObject.getString("out_of_stock"));

                                        String discount = "0";
                                        if (jsonObject.has("discount")) {
                                            discount = jsonObject.getString("discount");
                                        }

                                        if (discount == null) {
                                            discount = "0";
                                        }
                                        if (discount.contains("null")) {
                                            discount = "0";
                                        }

                                        product.setDiscount(discount);

                                        JSONArray p_images = new JSONArray();
                                        try {
                                            p_images = jsonObject.getJSONArray("product_image");
                                        } catch (Exception p) {
                                        }
                                        product.setP_images(p_images.toString());

                                        products.add(product);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception in the block lands here, including a missing "message"
                            // key; products keep whatever was added before the failure.
                            Toast.makeText(ProductActivity.this, "Parsing Error.", Toast.LENGTH_SHORT).show();
                        }

                        // Runs whether or not parsing failed, so the empty-state text always
                        // matches what the list now holds.
                        if (products.size() > 0) {
                            no_record.setVisibility(View.GONE);
                        } else {
                            no_record.setVisibility(View.VISIBLE);
                        }

                        progressBar.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Earlier products are left in place, so no_record shows only when nothing had
                // been loaded before.
                progressBar.setVisibility(View.GONE);
                no_record.setVisibility(products.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(ProductActivity.this, "Network Error.", Toast.LENGTH_SHORT).show();
                try {

                    // progressDialog is not declared in this class; this call and the error-body
                    // read sit inside a catch that drops every exception.
                    progressDialog.dismiss();

                    String json = null;

                    // The body is decoded as UTF-8 only when the server actually answered; a body
                    // that is not JSON throws and is dropped by the outer catch.
                    if (error != null && error.networkResponse != null) {
                        try {
                            json = new String(error.networkResponse.data, "UTF-8");
                            JSONObject data = new JSONObject(json);
                        } catch (UnsupportedEncodingException errorr) {

                        }
                    }

                } catch (Exception e) {

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("module_action", "productsList");
                params.put("cat_id", vCatID);
                params.put("role", "0");
                System.out.println("params..." + params.toString());
                return params;
            }
        };

        try {
            // Each attempt waits up to 50000 ms; retry() rethrows the error, so Volley makes no
            // second attempt and the error listener runs after the first failure.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // An exception while queuing is dropped, and the progress bar shown at the start of
            // this method then stays visible.
            MyApplication.getInstance().addToRequestQueue(request);
        } catch (Exception e) {

        }


    }

    /**
     * Performs the same listing with a blocking Apache HttpClient multipart POST on a background
     * thread; it sends user_type instead of role and parses only the "Products" shape.
     */
    class productAPI extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background request starts; onPostExecute hides
            // it again.
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                HttpClient httpclient = new DefaultHttpClient();
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httppost = new HttpPost("https://store.example/admin/json/webservice.php");


                MultipartEntity entity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);


                entity.addPart("module_action",
                        new StringBody("productsList"));

                entity.addPart("cat_id",
                        new StringBody(vCatID));

                entity.addPart("user_type",
                        new StringBody("0"));

                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost,
                        localContext);

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));

                // Only the first line of the body is returned, so the JSON must arrive on one
                // line; any exception is logged and yields null.
                String sResponse = reader.readLine();

                return sResponse;

            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {


            try {
                // A null result from doInBackground makes response.trim() throw, so a network
                // failure ends in the "Parsing Error." toast with an empty list.
                products.clear();

                response = response.trim().replaceAll("\n", "");

                JSONObject jObj = new JSONObject(response);
                String message = jObj.getString("message");

                String delivery_fee = "0.0";
                if (jObj.has("delivery_fee")) {
                    delivery_fee = jObj.getString("delivery_fee");
                }
                sessionManager.deliveryFee(delivery_fee);

                // Unlike the Volley path, a success reply that uses the lowercase "products" key
                // adds nothing here.
                if (message.equals("success")) {
                    if (jObj.has("Products")) {
                        JSONArray results = jObj.getJSONArray("Products");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonObject = results.getJSONObject(i);

                            Product product = new Product(jsonObject.getString("id"),
                                    jsonObject.getString("cat_id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("description"),
                                    jsonObject.getString("attribute"),
                                    "Rs.",
                                    jsonObject.getString("mrp_price"),
                                    "10 % Off",
                                    (jsonObject.has("image")) ?
                                            jsonObject.getString("image") : "");
                            product.setOut_of_stock(jsonObject.getString("out_of_stock"));

                            String discount = "0";
                            if (jsonObject.has("discount")) {
                                discount = jsonObject.getString("discount");
                            }

                            if (discount == null) {
                                discount = "0";
                            }
                            if (discount.contains("null")) {
                                discount = "0";
                            }

                            product.setDiscount(discount);

                            JSONArray p_images = new JSONArray();
                            try {
                                p_images = jsonObject.getJSONArray("product_image");
                            } catch (Exception p) {
                            }
                            product.setP_images(p_images.toString());

                            products.add(product);
                        }
                    }
                }

            } catch (Exception e) {
                Toast.makeText(ProductActivity.this, "Parsing Error.", Toast.LENGTH_SHORT).show();
            }

            // Empty-state text and adapter refresh follow the same steps as the Volley success
            // listener.
            if (products.size() > 0) {
                no_record.setVisibility(View.GONE);
            } else {
                no_record.setVisibility(View.VISIBLE);
            }

            progressBar.setVisibility(View.GONE);

            mAdapter.notifyDataSetChanged();


        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    @Override
    public void updateTotalPrice() {
        try {
            totalPrice.setText("Rs. " + getTotalPrice());
            if (getTotalPrice() == 0.00) {
                checkout_LL.setVisibility(View.GONE);
            } else {
                checkout_LL.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }
}
