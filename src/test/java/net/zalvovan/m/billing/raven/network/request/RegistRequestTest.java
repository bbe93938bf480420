/*
 * Checks that parseResult returns resCode from the JSON answer and ignores result, and that it
 * returns -999 when resCode is missing or the input is not JSON, empty or null.
 */
package net.zalvovan.m.billing.raven.network.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistRequestTest {
    @Test
    public void parseResultGivesResCodeOrMinus999() {
        RegistRequest request = new RegistRequest("", null);
        assertEquals(7, request.parseResult("{\"resCode\":7}"));
        assertEquals(0, request.parseResult("{\"resCode\":0,\"result\":3}"));
        assertEquals(-999, request.parseResult("{\"result\":0}"));
        assertEquals(-999, request.parseResult("not json"));
        assertEquals(-999, request.parseResult(""));
        assertEquals(-999, request.parseResult(null));
    }
}
