/*
 * Checks that a TransactionData written with toJSONString and read back with getObject keeps its
 * four constructor fields, the mode flag and every added param.
 */
package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionDataTest {
    @Test
    public void jsonRoundTripKeepsFieldsAndParams() throws Exception {
        TransactionData data = new TransactionData("GooglePlay", "G1", "P1", "zalvovan");
        data.setModeFlag("RF");
        data.addParam("fraudTid", "F1");
        data.addParam("extra", "x");

        // All seven values are joined into one string so a single assertion shows every field that
        // did not survive.
        TransactionData copy = TransactionData.getObject(data.toJSONString());
        assertEquals("GooglePlay G1 P1 zalvovan RF F1 x", String.join(" ", copy.getStoreType(), copy.getGameCode(),
                copy.getPlatformId(), copy.getPlatformCode(), copy.getModeFlag(), copy.getParam("fraudTid"), copy.getParam("extra")));
    }
}
