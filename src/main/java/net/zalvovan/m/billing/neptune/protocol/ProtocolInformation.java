package net.zalvovan.m.billing.neptune.protocol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase request: the game's purchase information, a JSON object of which "productId",
 * "landscape" and "flashback" are read here and every field is posted to the payment page, with
 * GameTID, ItemNumber, ApplicationId and BuildVersion.
 */
public class ProtocolInformation {
    private final Map<String, String> fields = new HashMap<String, String>();

    private long transactionId;
    private final String productId;
    private final boolean landscape;
    private final boolean flashback;
    private String applicationId;
    private int buildVersion;

    public ProtocolInformation(long transactionId, String json) throws JSONException {
        JSONObject info = new JSONObject(json);

        this.transactionId = transactionId;
        // optString gives "" when productId is absent, so the form's ItemNumber is then empty.
        productId = info.optString("productId");
        // A missing flag reads as false.
        landscape = info.optBoolean("landscape");
        flashback = info.optBoolean("flashback");

        Iterator<String> keys = info.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            // getString turns numbers and booleans into text, e.g. 1 into "1", so every field can
            // be posted.
            fields.put(key, info.getString(key));
        }
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isFlashback() {
        return flashback;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }

    /** The form posted to the payment page (Main.aspx). */
    public Map<String, String> toMapData() {
        // The fixed fields are put last, so they replace any same-named field of the game's JSON.
        Map<String, String> map = new HashMap<String, String>(fields);
        map.put("GameTID", Long.toString(transactionId));
        map.put("ItemNumber", productId);
        // ApplicationId is null and BuildVersion 0 until their setters are called.
        map.put("ApplicationId", applicationId);
        map.put("BuildVersion", Integer.toString(buildVersion));
        return map;
    }
}
