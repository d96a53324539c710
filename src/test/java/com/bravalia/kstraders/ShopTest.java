/*
 * Robolectric tests that run the product, cart and checkout screens against a local HTTP server
 * from stubs.WebService, which serves a temporary catalogue file. Before each test, the shared
 * cart is cleared, the server starts on a free port and the kstraders.server property points the
 * app at it. The open helper writes the catalogue, starts the product screen and waits until its
 * progress bar hides. The list, click and text helpers lay out a RecyclerView at a fixed size so
 * its rows exist as children, and follow builds the screen that a click started.
 */
package com.bravalia.kstraders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravalia.kstraders.activity.CartActivity;
import com.bravalia.kstraders.activity.CheckoutActivity;
import com.bravalia.kstraders.activity.ProductActivity;
import com.bravalia.kstraders.helper.Converter;
import com.bravalia.kstraders.helper.Data;
import com.bravalia.kstraders.util.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make drawing a view into a bitmap give real pixels, which the screenshot and the
 * cart icon comparison rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    private HttpServer server;
    private Path catalogue;

    @Before
    public void startServer() throws Exception {
        // Data.cart is static and outlives each test, so without this, units from an earlier test
        // would add to the counts.
        Data.cart.clear();
        catalogue = Files.createTempFile("catalogue", ".json");
        // Port 0 takes any free port; the server reads the file at every request, so open can
        // change the catalogue within a test.
        server = WebService.start(0, catalogue.toString());
        // This must be set before any screen starts, since the request queue reads it only when it
        // is first made.
        System.setProperty("kstraders.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves the catalogue (JSON, or null: stubs/products.json), starts ProductActivity on cat_id and waits for the load. */
    private ProductActivity open(String json, String catId) throws Exception {
        // The file is written before the activity starts so that its first load already sees this
        // catalogue.
        Files.writeString(catalogue, json != null ? json : Files.readString(Path.of("stubs/products.json")));
        Intent intent = new Intent().putExtra("cat_id", catId);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        View progressBar = activity.findViewById(R.id.progressBar);
        // Volley fetches on its own threads and posts the result to the main looper, so the loop
        // idles that looper up to 200 times at 25 ms, about 5 s, until the bar hides.
        for (int i = 0; i < 200 && progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the load did not finish in that time.
        assertEquals(View.GONE, progressBar.getVisibility());
        return activity;
    }

    private static RecyclerView list(AppCompatActivity activity, int id) {
        RecyclerView recyclerView = activity.findViewById(id);
        // A fixed 480 by 2000 layout makes the rows real children, so getChildAt(position) finds
        // the row at that position while all rows fit.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 2000);
        return recyclerView;
    }

    /** The text of a view in the list's row at this position. */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView list, int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
        // Idling runs the posted work; the list is laid out again because notifyDataSetChanged
        // only requests a layout, and the rows read next must show the new counts.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 2000);
    }

    /** Opens the category and puts its first two products in the cart. */
    private ProductActivity withTwoInCart(String catId) throws Exception {
        ProductActivity activity = open(null, catId);
        RecyclerView products = list(activity, R.id.product_rv);
        click(products, 0, R.id.add);
        click(products, 1, R.id.add);
        return activity;
    }

    /** Clicks the control and starts the screen that it opened. */
    private static <T extends Activity> T follow(Activity activity, int id, Class<T> screen) {
        activity.findViewById(id).performClick();
        // Under Robolectric the click only records the started intent, so the next screen is built
        // from that intent by hand.
        return Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static String shown(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        ProductActivity activity = open(null, "1");
        ActionBar actionBar = activity.getSupportActionBar();
        TextView title = (TextView) actionBar.getCustomView();
        assertEquals("Products", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        View cart = activity.findViewById(R.id.cart_action);
        assertEquals(View.VISIBLE, cart.getVisibility());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Writes a screenshot of the product screen under target; nothing is asserted on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/products.png"));
    }

    @Test
    public void loadKeepsTheFeeAndListsTheCategory() throws Exception {
        ProductActivity activity = open(null, "1");
        RecyclerView products = list(activity, R.id.product_rv);
        // Category 1 is expected to hold three products, and the fee "40" from the reply is
        // expected to be saved as text.
        assertEquals(3, products.getAdapter().getItemCount());
        assertEquals("Basmati Rice", text(products, 0, R.id.name));
        assertEquals("Rs.400.0", text(products, 0, R.id.price));
        assertEquals("Rs.140.0", text(products, 1, R.id.price));
        assertEquals("40", new SessionManager(activity).deliveryFee());
        assertEquals(View.GONE, activity.findViewById(R.id.no_record).getVisibility());
    }

    @Test
    public void loadShowsTheEmptyTextAndErrors() throws Exception {
        // No product has cat_id 9, so the reply's list is empty and the empty text shows.
        ProductActivity activity = open(null, "9");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_record).getVisibility());

        // This product has only some of the fields, and the test expects the load to end with the
        // Parsing Error toast and the empty text.
        activity = open("{\"Products\": [{\"id\": \"1\", \"cat_id\": \"1\", \"name\": \"Rice\", "
                + "\"description\": \"\", \"attribute\": \"1 KG\", \"mrp_price\": \"50\"}]}", "1");
        assertEquals("Parsing Error.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_record).getVisibility());

        // The handler is replaced so that every request gets HTTP 403, which the test expects to
        // show as Network Error.
        server.removeContext("/admin/json/webservice.php");
        server.createContext("/admin/json/webservice.php", exchange -> {
            exchange.sendResponseHeaders(403, 0);
            exchange.close();
        });
        activity = open(null, "1");
        assertEquals("Network Error.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_record).getVisibility());
    }

    @Test
    public void loadReadsTheLowercaseShape() throws Exception {
        // The lowercase "products" key, prices nested in product_price, a null discount and a
        // numeric fee; the test expects the first price, 60, a "1 KG" attribute that the JSON does
        // not name, and the fee saved as "25".
        ProductActivity activity = open("{\"delivery_fee\": 25, \"products\": [{\"id\": \"7\", "
                + "\"cat_id\": \"4\", \"name\": \"Jaggery\", \"description\": \"\", \"out_of_stock\": \"0\", "
                + "\"discount\": null, \"product_price\": [{\"mrp_price\": \"60\"}, {\"mrp_price\": \"90\"}]}]}", "4");
        RecyclerView products = list(activity, R.id.product_rv);
        assertEquals("1 KG", text(products, 0, R.id.attribute));
        assertEquals("Rs.60.0", text(products, 0, R.id.price));
        assertEquals("25", new SessionManager(activity).deliveryFee());
    }

    @Test
    public void toggleSwitchesBetweenListAndGrid() throws Exception {
        ProductActivity activity = open(null, "1");
        // The test expects the toggle to switch to a two-column grid of tiles laid out vertically,
        // and then back to a list of horizontal rows.
        activity.findViewById(R.id.toggle).performClick();
        RecyclerView products = list(activity, R.id.product_rv);
        assertEquals(2, ((GridLayoutManager) products.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) products.getChildAt(0)).getOrientation());
        assertEquals("Toor Dal", text(products, 1, R.id.name));

        activity.findViewById(R.id.toggle).performClick();
        // The list is laid out again because the switch needs a new layout before its rows are
        // read.
        products = list(activity, R.id.product_rv);
        assertFalse(products.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) products.getChildAt(0)).getOrientation());
    }

    @Test
    public void upArrowClosesEachScreen() throws Exception {
        ProductActivity activity = open(null, "1");
        // Both screens get the up arrow handling from BaseActivity, so each must finish.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        CartActivity cart = Robolectric.setupActivity(CartActivity.class);
        cart.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(cart.isFinishing());
    }

    private static boolean cartIconShows(ProductActivity activity, int count) {
        TextView cart = activity.findViewById(R.id.cart_action);
        // Index 0 is the left compound drawable, and it is compared pixel by pixel with a fresh
        // rendering of the expected count.
        Bitmap icon = ((BitmapDrawable) cart.getCompoundDrawables()[0]).getBitmap();
        return icon.sameAs(((BitmapDrawable) Converter.convertLayoutToImage(activity, count, R.drawable.ic_shopping_basket)).getBitmap());
    }

    @Test
    public void addAndRemoveMoveTheCountAndTotal() throws Exception {
        ProductActivity activity = open(null, "1");
        RecyclerView products = list(activity, R.id.product_rv);
        click(products, 0, R.id.add);
        click(products, 0, R.id.add);
        click(products, 1, R.id.add);
        // Two units of the first product and one of the second give a count of 3 and a total of 2
        // times 400 plus 140, which is 940.
        assertTrue(cartIconShows(activity, 3));
        assertFalse(cartIconShows(activity, 2));
        assertEquals("2", text(products, 0, R.id.quantity));
        assertEquals("Rs. 940.0", shown(activity, R.id.total_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checkout_LL).getVisibility());

        // The third product in category 1 is expected to be out of stock, so its add button is off
        // and reads Out of stock.
        assertFalse(products.getChildAt(2).findViewById(R.id.add).isEnabled());
        assertEquals("Out of stock", text(products, 2, R.id.add));

        click(products, 0, R.id.remove);
        click(products, 0, R.id.remove);
        click(products, 1, R.id.remove);
        // Taking out every unit empties the cart, so the total is 0.0, the checkout bar hides and
        // the first row has no remove button.
        assertTrue(cartIconShows(activity, 0));
        assertEquals("Rs. 0.0", shown(activity, R.id.total_price));
        assertEquals(View.GONE, activity.findViewById(R.id.checkout_LL).getVisibility());
        assertEquals(View.GONE, products.getChildAt(0).findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void cartScreenChangesTheTotalAndEmpties() throws Exception {
        ProductActivity activity = withTwoInCart("1");
        CartActivity cart = follow(activity, R.id.cart_action, CartActivity.class);
        assertEquals("Cart", cart.getTitle().toString());
        RecyclerView items = list(cart, R.id.cart_rv);
        assertEquals(2, items.getAdapter().getItemCount());
        // One unit each of the first two products gives 400 plus 140, which is 540.
        assertEquals("Rs. 540.0", shown(cart, R.id.total_price));
        cart.findViewById(R.id.checkout).performClick();
        assertEquals(CheckoutActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        // One more unit of the second product, at 140, raises the total to 680.
        click(items, 1, R.id.add);
        assertEquals("Rs. 680.0", shown(cart, R.id.total_price));
        // The first row had one unit, so this removal drops it from Data.cart and so from this
        // list; the old second row, with two units, moves to position 0 and needs two removals.
        click(items, 0, R.id.remove);
        assertEquals(1, items.getAdapter().getItemCount());
        click(items, 0, R.id.remove);
        click(items, 0, R.id.remove);
        assertEquals(0, items.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.no_record).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.checkout_LL).getVisibility());
    }

    @Test
    public void checkoutShowsTheTotalFeeAndSum() throws Exception {
        ProductActivity activity = withTwoInCart("2");
        // Category 2 is expected to total 480 for the two products, and the saved fee "40" parses
        // to 40.0, giving a payable of 520.0.
        CheckoutActivity checkout = follow(activity, R.id.checkout, CheckoutActivity.class);
        assertEquals("Checkout", checkout.getTitle().toString());
        assertEquals("Rs. 480.0", shown(checkout, R.id.total_price));
        assertEquals("Rs. 40.0", shown(checkout, R.id.delivery_fee));
        assertEquals("Rs. 520.0", shown(checkout, R.id.payable));
    }
}
