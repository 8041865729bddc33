/*
 * Tests the cover pack paths with pack rows written straight into the garneTor table,
 * BillingServiceStandIn told which purchases and prices the store reports, and a local HttpServer
 * that answers billing commands and serves pack zips and previews, with two system properties
 * pointing the app at it. Each test starts MainActivity, drives MainPresenter, the selector
 * dialog's buttons or the loader and CoverFiller directly, then reads rows back through pack().
 * tearDown stops the activity, closes the database helper, stops the server, clears the properties
 * and resets the billing, sign-in and auth classes, so each test begins from their reset state.
 */
package earth.rasull.forestgrass.alarmclock;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.data.DatabaseHelper;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import earth.rasull.forestgrass.alarmclock.tools.billing.CoverFiller;
import earth.rasull.forestgrass.alarmclock.tools.billing.loader.AppCoverList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Owned packs and prices read at start, login before a purchase and the cover packs of a group,
 * then PurchaseFlow's payload check and CoverFiller's state rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the server's handler adds requests on its own thread while the test
     * reads them.
     */
    private final List<String> serverRequests = Collections.synchronizedList(new ArrayList<>());
    /**
     * A helper of its own on the app's database, made before each test so packs can be inserted
     * before the app starts.
     */
    private DatabaseHelper database;
    private HttpServer server;
    /**
     * Null whenever no app is running; stopApp sets it back so a second call does nothing.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        database = new DatabaseHelper(app);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the test's database helper is closed.
        stopApp();
        database.close();
        if (server != null) {
            // stop(0) returns at once without waiting for exchanges still open.
            server.stop(0);
        }
        // Cleared so a later test without a server does not reach this test's port.
        System.clearProperty("billing.host");
        System.clearProperty("garnetor.host");
        BillingServiceStandIn.reset();
        GoogleSignIn.reset();
        FirebaseAuth.reset();
    }

    /** Starts the app in English and waits until the wait screen has gone. */
    private void startApp() {
        // Each start builds a new activity, so the field is replaced every time.
        controller = AppTestSupport.startMainController("en");
        activity = controller.get();
        // The overlay permission screen that the start asks for.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void stopApp() {
        if (controller != null) {
            // The lifecycle is run back through pause and stop to destroy, in that order.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** A row of the garneTor table, as the store's list of packs would give it. */
    private void insertPack(int id, String productId, String title, int state, String priceLocale, String orderId) {
        ContentValues pack = new ContentValues();
        pack.put("id", id);
        pack.put("productId", productId);
        pack.put("title", title);
        pack.put("state", state);
        pack.put("priceLocale", priceLocale);
        pack.put("orderId", orderId);
        // Inserted with the test's own helper, so the app reads these rows when it starts.
        database.getWritableDatabase().insert("garneTor", null, pack);
    }

    /** state|notice|orderId|priceLocale of the pack. */
    private String pack(int id) {
        // The four columns are joined with "|", and a null column reads as "null", so
        // "0|null|null|null" means state 0 with nothing else set.
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT state, notice, orderId, priceLocale FROM garneTor WHERE id=" + id, null)) {
            // moveToFirst is not checked: a missing id fails at getInt instead.
            c.moveToFirst();
            return c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3);
        }
    }

    /**
     * Serves the billing server's answers (purchaseInit gives the payload) and the cover pack zips
     * on 127.0.0.1, and points the app's settings at it.
     */
    private void startServer(String payload) throws IOException {
        // Port 0 takes any free port; the real one is read back for the host below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path, a "?" and the form body are logged, so tests can match the command and its
            // fields.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            serverRequests.add(exchange.getRequestURI().getPath() + "?" + body);
            byte[] answer;
            // A zip with one 3-byte entry under landscape/, which the download is expected to
            // unpack into the pack's folder.
            if (exchange.getRequestURI().getPath().endsWith("/pack.zip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry("landscape/cover_1.jpg"));
                    out.write(new byte[] {1, 2, 3});
                }
                answer = zip.toByteArray();
            } else if (exchange.getRequestURI().getPath().endsWith(".jpg")) {
                // A preview far wider than high.
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                // PNG data though the path ends in .jpg; the test later expects it drawn 200
                // pixels wide.
                ImageIO.write(new BufferedImage(1000, 2, BufferedImage.TYPE_INT_RGB), "png", image);
                answer = image.toByteArray();
            } else if (body.contains("command=purchaseInit")) {
                // The regex keeps only the productId value, e.g.
                // "command=purchaseInit&productId=cover_pack_2" gives cover_pack_2; a body with no
                // productId is kept whole.
                String sku = body.replaceAll(".*productId=([^&]*).*", "$1");
                // The payload is the one the test chose; a purchase counts only when the store
                // returns the same one.
                answer = ("{\"payload\":\"" + payload + "\",\"productId\":\"" + sku + "\"}").getBytes();
            } else {
                // Every other command is answered as a success.
                answer = "{\"success\":1}".getBytes();
            }
            // The length sent is the exact byte count, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both properties point at the same server.
        System.setProperty("billing.host", host);
        System.setProperty("garnetor.host", host);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row views of the open cover pack selector. */
    private View[] selectorRows() {
        // The latest dialog is taken to be the selector that showGarneTorSelector just opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // getView with no recycled view builds every row, including those that would be off
            // screen.
            rows[i] = adapter.getView(i, null, list);
        }
        return rows;
    }

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A hidden field reads as "-", so a row shows which fields and buttons its pack's state
        // leaves visible.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    /** Unpaid, the start changes nothing; an owned pack and its price are recorded. */
    @Test
    public void startReadsOwnedPacksAndPricesFromTheStore() {
        // Pack 1 starts unbought, in state 0 with no price.
        insertPack(1, "cover_pack_1", "Forest", 0, null, null);
        startApp();
        // With no owned purchase reported, the start leaves the row exactly as inserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0|null|null|null", pack(1));

        stopApp();
        // The store now reports cover_pack_1 owned, token tok-1, in purchase state 0, with a
        // price.
        BillingServiceStandIn.addOwnedPurchase("cover_pack_1", "GPA.1", "tok-1", 0);
        BillingServiceStandIn.setPrice("cover_pack_1", "$0.99");
        startApp();
        // The store's answer is applied after background work, so the looper runs until the state
        // becomes 2.
        AppTestSupport.idleUntil(() -> pack(1).startsWith("2|"));
        // State 2 with its notice, the token in orderId and the store's price.
        assertEquals("2|Bought, not downloaded yet|tok-1|$0.99", pack(1));
    }

    /** Buying without a stored e-mail opens the login overlay. */
    @Test
    public void loginOverlayOpensBeforeAPurchaseUntilAnAccountSignsIn() {
        insertPack(2, "cover_pack_2", "River", 0, "$0.99", null);
        startApp();
        // Opens the selector for group 1; its first row's buy button starts the purchase.
        MainPresenter.getInstance().showGarneTorSelector(1, 0, null);
        selectorRows()[0].findViewById(R.id.garneTorPurchaseButton).performClick();
        ViewGroup overlay = activity.findViewById(R.id.loginOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        View signIn = overlay.findViewById(R.id.sign_in_button);
        signIn.performClick();
        // Without the privacy box ticked a toast asks for it and no sign-in screen starts.
        assertEquals("Please tick \"I agree with the privacy policy\" first", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((CheckBox) overlay.findViewById(R.id.selectorPrivacyPolicy)).setChecked(true);
        signIn.performClick();
        Intent signInIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signInIntent.getAction());
        // A successful result with no account signed in leaves the overlay open and asks again.
        shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK, null);
        assertEquals("Please sign in", toast());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The sign-in class now holds an account, whose e-mail the next result passes to the app.
        GoogleSignIn.signInForTest("reader@mail.example");
        signIn.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The e-mail is stored in the database, and the overlay is hidden and emptied of its
        // views.
        assertEquals("reader@mail.example", database.getLastString());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, overlay.getChildCount());
    }

    /** Cover packs, through the presenter's calls, since the app hides the selector's button. */
    @Test
    public void coverPackSelectorChoosesBuysAndDownloadsPacksOfAGroup() throws IOException {
        // Pack 0 has an empty productId; packs 0 and 2 are then given two previews each.
        insertPack(0, "", "Meadow", 0, null, null);
        insertPack(1, "cover_pack_1", "Forest", 3, "$0.99", "tok-1");
        insertPack(2, "cover_pack_2", "River", 0, "$0.99", null);
        database.getWritableDatabase().execSQL("UPDATE garneTor SET imagesAmount=2 WHERE id IN (0, 2)");
        insertPack(3, "cover_pack_3", "Hills", 2, "$0.99", "tok-3");
        // Sets pack 3's state together with the notice its row shows.
        database.setGarneTorState(3, 2, "Bought, not downloaded yet");
        startApp();
        startServer("p-1");
        database.deleteSettingByName("reader@mail.example");
        MainPresenter presenter = MainPresenter.getInstance();
        // Group 1 has no cover pack chosen yet, so its label asks for one.
        presenter.openGroup(1);
        TextView label = activity.findViewById(R.id.setGarneTorButton);
        assertEquals("Choose a cover pack", label.getText().toString());

        // title | state | buy | download | select, a row a pack
        presenter.showGarneTorSelector(1, 0, null);
        View[] rows = selectorRows();
        StringBuilder listed = new StringBuilder();
        for (View row : rows) {
            listed.append(text(row, R.id.titleField)).append('|').append(text(row, R.id.garneTorStateField))
                    .append('|').append(text(row, R.id.garneTorPurchaseButton))
                    .append('|').append(text(row, R.id.garneTorDownloadButton))
                    .append('|').append(text(row, R.id.garneTorSelectButton)).append('\n');
        }
        // Meadow shows nothing; downloaded Forest, state 3, offers Select; unbought River offers
        // Buy with its price; Hills, state 2, shows its notice and offers Download.
        assertEquals("Meadow|-|-|-|-\n"
                + "Forest|-|-|-|Select\n"
                + "River|-|Buy for $0.99|-|-\n"
                + "Hills|Bought, not downloaded yet|-|Download|-\n", listed.toString());

        // The built-in pack's previews come from the app's drawables.
        rows[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        // Rows built outside a list are measured 480 pixels wide and laid out so their preview
        // grids make their children.
        rows[0].layout(0, 0, 480, rows[0].getMeasuredHeight());
        ViewGroup previews = rows[0].findViewById(R.id.gridView);
        // Two previews, as imagesAmount 2 sets for pack 0.
        assertEquals(2, previews.getChildCount());
        assertNotNull(((ImageView) previews.getChildAt(1).findViewById(R.id.itemIcon)).getDrawable());
        // A paid pack's previews come from the server, scaled down, a long thin one too.
        rows[2].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        rows[2].layout(0, 0, 480, rows[2].getMeasuredHeight());
        ImageView remote = ((ViewGroup) rows[2].findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.itemIcon);
        // Remote previews load after background work, so the looper runs until a drawable is set.
        AppTestSupport.idleUntil(() -> remote.getDrawable() != null);
        // The 1000-pixel-wide image is shown 200 pixels wide.
        assertEquals(200, remote.getDrawable().getIntrinsicWidth());

        rows[1].findViewById(R.id.garneTorSelectButton).performClick();
        // Selecting Forest names it on the label; selecting row 0, Meadow with id 0, then puts the
        // label back to asking for a pack.
        assertEquals("Cover pack: Forest", label.getText().toString());
        presenter.showGarneTorSelector(1, 1, null);
        selectorRows()[0].findViewById(R.id.garneTorSelectButton).performClick();
        assertEquals("Choose a cover pack", label.getText().toString());

        presenter.showGarneTorSelector(1, 0, null);
        selectorRows()[2].findViewById(R.id.garneTorPurchaseButton).performClick();
        // No purchase answer is set up for the store, so the flow ends with a cancel toast, pack 2
        // stays at state 0 and no purchase is recorded.
        AppTestSupport.idleUntil(() -> "Purchase cancelled".equals(toast()));
        assertEquals("0|null|null|$0.99", pack(2));
        assertTrue(BillingServiceStandIn.getPurchases(app.getPackageName()).isEmpty());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the download fails before any background work, so state 5 and its
        // notice are written right after the click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        presenter.showGarneTorSelector(1, 0, null);
        selectorRows()[3].findViewById(R.id.garneTorDownloadButton).performClick();
        assertEquals("5|Download failed: no internet|tok-3|$0.99", pack(3));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        presenter.showGarneTorSelector(1, 0, null);
        selectorRows()[3].findViewById(R.id.garneTorDownloadButton).performClick();
        // With the network back, the download runs in the background until the pack reaches state
        // 3.
        AppTestSupport.idleUntil(() -> pack(3).startsWith("3|"));
        assertEquals("3|Downloaded|tok-3|$0.99", pack(3));
        // The zip's entry is unpacked under the files directory, in a folder named by the pack's
        // id.
        assertTrue(new File(app.getFilesDir(), "garneTor/3/landscape/cover_1.jpg").isFile());
    }

    /** A bought pack counts only with the server's payload; then the purchase is saved there. */
    @Test
    public void purchaseCountsOnlyWithThePayloadTheServerGave() throws IOException {
        insertPack(2, "cover_pack_2", "River", 0, "$0.99", null);
        startApp();
        startServer("p-1");
        database.deleteSettingByName("reader@mail.example");
        // The store will answer the next purchase with a payload that differs from the server's
        // p-1.
        BillingServiceStandIn.answerNextPurchase("GPA.7", "tok-7", "forged");
        MainPresenter.getInstance().purchaseGarneTor(2);
        AppTestSupport.idleUntil(() -> "Error purchasing. Authenticity verification failed.".equals(toast()));
        assertEquals("0|null|null|$0.99", pack(2));
        // Only the purchaseInit request reached the server; no purchase was saved.
        assertEquals(1, serverRequests.size());

        // This time the store's payload matches the one the server gave.
        BillingServiceStandIn.answerNextPurchase("GPA.8", "tok-8", "p-1");
        MainPresenter.getInstance().purchaseGarneTor(2);
        AppTestSupport.idleUntil(() -> pack(2).startsWith("2|"));
        // State 2 with its notice, order id GPA.8 and the price already stored.
        assertEquals("2|Bought, not downloaded yet|GPA.8|$0.99", pack(2));
        // Requests 0 and 1 are the two purchaseInit calls, so request 2 must be savePurchase with
        // the e-mail URL-encoded, the server's payload, the order id and the token.
        assertTrue(serverRequests.get(2), serverRequests.get(2).matches(".*command=savePurchase"
                + "&email=reader%40mail.example&productId=cover_pack_2&payload=p-1&orderId=GPA.8&token=tok-8.*"));
    }

    /**
     * Only purchases in state 0 are applied, never over a downloaded pack or a cancelled order of
     * the same token; a pack with an order on its way gets no price; the app's own purchase goes
     * to the settings.
     */
    @Test
    public void coverFillerAppliesOnlyPurchasedStatesAndKeepsDownloadedOrCancelledPacks() {
        // Pack 1 is already in state 3 and pack 3 in state 8, each with the token its store
        // purchase uses.
        insertPack(1, "cover_pack_1", "Forest", 3, null, "tok-1");
        insertPack(2, "cover_pack_2", "River", 0, null, null);
        insertPack(3, "cover_pack_3", "Hills", 8, null, "tok-3");
        BillingServiceStandIn.addOwnedPurchase("cover_pack_1", "GPA.1", "tok-1", 0);
        // cover_pack_2's purchase is in state 2, not 0, so it must not be applied.
        BillingServiceStandIn.addOwnedPurchase("cover_pack_2", "GPA.2", "tok-2", 2);
        BillingServiceStandIn.addOwnedPurchase("cover_pack_3", "GPA.3", "tok-3", 0);
        // The application product is the app's own purchase, not a pack.
        BillingServiceStandIn.addOwnedPurchase("application", "GPA.4", "tok-4", 0);
        BillingServiceStandIn.setPrice("cover_pack_1", "$0.99");
        BillingServiceStandIn.setPrice("cover_pack_2", "$1.99");
        BillingServiceStandIn.setPrice("application", "$2.99");
        // As MainPresenter joins them at start: the loader's answer goes to the filler.
        new AppCoverList(app, "", (inventory, skus, error) -> CoverFiller.fillCovers(app, inventory, skus, database),
                database).start();
        // Runs the loader's posted answer, and so the filler, on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Pack 1 stays at 3 and gets no price; pack 2 stays at 0 but gets $1.99; pack 3 keeps
        // state 8 though its token has a state 0 purchase.
        assertEquals("3|null|tok-1|null", pack(1));
        assertEquals("0|null|null|$1.99", pack(2));
        assertEquals("8|null|tok-3|null", pack(3));
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT appPurchaseOrderId, appPurchasePrice FROM userSettings", null)) {
            c.moveToFirst();
            // The app purchase's token and price are written to userSettings.
            assertEquals("tok-4|$2.99", c.getString(0) + "|" + c.getString(1));
        }
    }
}
