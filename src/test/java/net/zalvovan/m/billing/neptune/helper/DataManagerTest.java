/*
 * Checks the transaction store kept per application id: a saved transaction shows up only under
 * its own id, is handed back once as JSON with tid, pid and data, and one saved with a last
 * argument of 0 is already gone when read.
 */
package net.zalvovan.m.billing.neptune.helper;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    @Test
    public void aTransactionIsTakenOnceAndExpires() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataManager.saveTransaction(context, "app", 7, "gem", "a=1", 5);
        assertTrue(DataManager.isTransactions(context, "app"));
        assertFalse(DataManager.isTransactions(context, "other"));

        JSONObject taken = new JSONObject(DataManager.getTransactions(context, "app"));
        assertEquals(7, taken.getLong("tid"));
        assertEquals("gem", taken.getString("pid"));
        assertEquals("a=1", taken.getString("data"));
        // Reading removes the transaction, so a second read of the same id gives null.
        assertNull(DataManager.getTransactions(context, "app"));

        DataManager.saveTransaction(context, "app", 8, "gem", "a=1", 0);
        assertFalse(DataManager.isTransactions(context, "app"));
        assertNull(DataManager.getTransactions(context, "app"));
    }
}
