/*
 * Checks IAP.skuList against a local HTTPS server rooted in a temporary folder, which the app's
 * SKU host meta-data is pointed at before each test. Each test writes the reply the server should
 * give, calls skuList one or more times, waits until the shared listener has recorded as many
 * answers, and then checks the results and the requests the server received. answers is filled
 * from the callback thread and read by the Await polling, so assertions run only after answered(n)
 * has held.
 */
package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.zalvovan.m.billing.raven.Await;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {
    /**
     * The request path skuList is expected to post to; answer writes the reply file under this
     * path, and received(PATH) reads back the requests made to it.
     */
    private static final String PATH = "/product/product_list_select";
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private StandInServer server;
    private Application app;
    /**
     * Each skuList callback appends one [result, list] pair in arrival order, so answered(n) can
     * count them.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();
    private final OnSkuListener listener = new OnSkuListener() {
        @Override
        public void onSkuList(IAPResult result, List<IAPSku> list) {
            answers.add(new Object[] {result, list});
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(data.getRoot()).start(-1, 0);
        app = RuntimeEnvironment.getApplication();
        // the manifest's SKU host, moved to the port this server got
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("net.zalvovan.m.billing.raven.sku.host", server.httpsUrl().substring("https://".length()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the body to the file under PATH in the server's root folder, and the status, if
     * given, to a sibling ".status" file; with null no status file is written, so an older one
     * stays unless deleted.
     */
    private void answer(String body, String status) throws Exception {
        File file = new File(data.getRoot(), PATH);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
        if (status != null) Files.write(new File(file.getPath() + ".status").toPath(), status.getBytes("UTF-8"));
    }

    /**
     * Condition for Await.until: true once at least count callbacks have arrived, so extra or late
     * answers don't block it.
     */
    private Callable<Boolean> answered(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() >= count;
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Test
    public void skuListInBothFormsAnswersTheServersProducts() throws Exception {
        // One reply serves both calls, so the SkuData form and the JSON-string form must parse the
        // same product.
        answer("{\"resCode\":0,\"productList\":[{\"itemId\":\"I1\",\"productId\":\"gem_100\",\"marketId\":\"m1\","
                + "\"dispName\":\"100 Gems\",\"dispAmount\":\"$1.99\"}]}", null);
        IAP.skuList(app, new SkuData("GooglePlay", "G1"), listener);
        IAP.skuList(app, "{\"gameCode\":\"G2\",\"storeCd\":\"GooglePlay\",\"source\":\"store\",\"userKey\":\"u\",\"useVer\":false}", listener);
        Await.until(answered(2));

        for (Object[] answer : answers) {
            assertTrue(((IAPResult) answer[0]).isSuccess());
            IAPSku sku = ((List<IAPSku>) answer[1]).get(0);
            assertEquals("I1|gem_100|m1|100 Gems|$1.99", sku.getItemId() + "|" + sku.getProductId() + "|"
                    + sku.getMarketId() + "|" + sku.getDispName() + "|" + sku.getDispAmount());
        }
        // Index 0 is the SkuData call's request: its store type is sent as the form field
        // storeType, and its game code as gameCode.
        assertEquals("G1", server.received(PATH).get(0).form().get("gameCode"));
        assertEquals("GooglePlay", server.received(PATH).get(0).form().get("storeType"));
        assertEquals("G2", server.received(PATH).get(1).form().get("gameCode"));
    }

    @Test
    public void skuServerErrorAnswersFailure() throws Exception {
        // The body says resCode 0 with an empty list, but the status file makes the server reply
        // 500, so the failure must come from the HTTP status alone.
        answer("{\"resCode\":0,\"productList\":[]}", "500");
        IAP.skuList(app, new SkuData("GooglePlay", "G1"), listener);
        Await.until(answered(1));
        // Deleted first so the second reply is served without the 500 and fails only through
        // resCode 3.
        new File(data.getRoot(), PATH + ".status").delete();
        answer("{\"resCode\":3}", null);
        IAP.skuList(app, new SkuData("GooglePlay", "G1"), listener);
        Await.until(answered(2));

        for (Object[] answer : answers) {
            assertFalse(((IAPResult) answer[0]).isSuccess());
            assertNull(answer[1]);
        }
    }
}
