/*
 * Turns server offer data into StepOffer and FirstOffer objects and hands them to callers through
 * callbacks. Server replies come in through NetworkManager, offer image URLs are picked by
 * language, and display name and price are filled in from a SKU map that IAP provides. Public
 * requests are posted to the main looper. The first request after launch loads the package set and
 * any kept offer before answering locally. The fields isInit, keptOffer, firstOffer and skuMap are
 * shared by every path. The untyped callback is cast by offer class and state: a HIDE StepOffer
 * goes to a KeptOfferCallback, any other offer to a NextOfferCallback.
 */
package com.zalvovan.columbus.offer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.Offer;
import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.http.NetworkManager;
import com.zalvovan.columbus.http.RequestManager;
import com.zalvovan.columbus.log.LogManager;
import com.zalvovan.columbus.sku.IAP;
import com.zalvovan.columbus.sku.IAPSku;
import com.zalvovan.columbus.util.LocaleUtil;
import com.zalvovan.columbus.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferController {
    /**
     * Passed to IAP.requestSkuMap when the SKU list is fetched.
     */
    private Context applicationContext;
    private Configuration configuration;
    private LogManager logManager;
    private NetworkManager networkManager;
    private IAP iap;
    private String storeType;

    /**
     * Decides, on the device, whether a next offer may be requested. The constructor sets
     * EveryTimeOfferStrategy until setOfferStrategy replaces it.
     */
    private OfferStrategy strategy;
    /**
     * Set true once the server's kept-offer reply has been parsed. While true, requestKeptOffer
     * answers from keptOffer without a network call. A null server reply sets it back to false.
     */
    private boolean isInit = false;
    /**
     * Current kept offer, always in HIDE state. It is rebuilt from the server list, replaced by
     * nextOfferToKeptOffer, and created empty by expireKeptOffer when it is still null.
     */
    private StepOffer keptOffer;
    private FirstOffer firstOffer;

    /**
     * SKU data keyed by item ID. An offer is delivered only if its item ID is a key here. While
     * the map is empty, setOfferItemData fetches it again before deciding.
     */
    private Map<String, IAPSku> skuMap;

    public OfferController(Context applicationContext, Configuration configuration, NetworkManager networkManager, LogManager logManager, IAP iap, String storeType) {
        this.applicationContext = applicationContext;
        this.configuration = configuration;
        this.networkManager = networkManager;
        this.logManager = logManager;
        this.iap = iap;
        this.storeType = storeType;

        // The map is created on the next line, so it is always empty when isEmpty is checked
        // below, and one SKU fetch is always posted.
        isInit = false;

        // SKU 초기화
        skuMap = new HashMap<>();
        // real 존이 아니면 SKU 존을 dev로 설정
        if (!this.configuration.getZone().equals("real")) {
            // Any zone other than exactly "real" switches IAP to the dev SKU zone. The string
            // comparison is case sensitive.
            iap.setSkuZone("dev");
        }

        this.strategy = new EveryTimeOfferStrategy();

        if (skuMap.isEmpty()) {
            // SKU 리스트 조회
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so the fetch starts after the constructor returns. Its
            // result is ignored here because setOfferItemData fetches again if the map is still
            // empty.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSkuList(new SkuCallback() {
                        @Override
                        public void onReceived(boolean isSuccess) {
                        }
                    });
                }
            });
        }


    }

    public void setOfferStrategy(OfferStrategy strategy) {
        this.strategy = strategy;
    }

    public void requestKeptOffer(final Columbus.KeptOfferCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting keeps every read of isInit and keptOffer for this request on the main thread, in
        // the order the requests were made.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Once initialised there is no network call: an expired kept offer, or none at
                // all, is reported as null.
                if (isInit) {
                    if (keptOffer != null) {
                        if (isExpiredKeptOffer()) {
                            // 이미 유효시간이 지난 상태
                            callback.onResponse(null);

                            Environment.testLog("[Columbus] requestKeptOffer success: KeptOffer is Expired");
                        }
                        else {
                            // 보유 오퍼 전달
                            callback.onResponse(keptOffer);

                            Environment.testLog("[Columbus] requestKeptOffer success: " + keptOffer.getItemID() + "/" + keptOffer.getDisplayName());
                        }
                    }
                    else {
                        // 보유 오퍼 없음
                        callback.onResponse(null);

                        Environment.testLog("[Columbus] requestKeptOffer success: KeptOffer is not exist.");
                    }
                }
                else {
                    Environment.testLog("[Columbus] request KeptOffer to server");
                    // Not yet initialised, so the server list is parsed first. initKeptOffer then
                    // sends its result to the same callback.
                    requestKeptOfferFromServer(callback);
                }
            }
        });
    }

    public void requestNextOffer(final Columbus.NextOfferCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Init 상태 체크, 앱 실행 후 최초 nextOffer 요청이면 KeptOffer 초기화
                if (!isInit) {
                    // 서버로 KeptOffer를 요청
                    Environment.testLog("[Columbus] request KeptOffer to server before requestNextOffer.");
                    // The kept offer received here is ignored. This call only fills in isInit,
                    // keptOffer, firstOffer and the Environment timings before the strategy is
                    // asked.
                    requestKeptOfferFromServer(new Columbus.KeptOfferCallback() {
                        @Override
                        public void onResponse(Offer keptOffer) {
                            // 오퍼 패키지 표시 주기 체크 (로컬에서 체크)
                            if (strategy.isOfferTime()) {
                                Environment.testLog("[Columbus] request NextOffer to server.");
                                // A null current offer sends isPurchased false with no item ID.
                                requestNextOfferFromServer(null, callback);
                            }
                            else {
                                Environment.testLog("[Columbus] request NextOffer success: not yet impress");

                                // 오퍼 패키지 표시 주기가 아닌 상태
                                callback.onResponse(null);
                            }
                        }
                    });
                }
                else {
                    // 오퍼 패키지 표시 주기 체크 (로컬에서 체크)
                    if (strategy.isOfferTime()) {
                        Environment.testLog("[Columbus] request NextOffer to server.");
                        requestNextOfferFromServer(null, callback);
                    }
                    else {
                        Environment.testLog("[Columbus] request NextOffer success: not yet impress");

                        // 오퍼 패키지 표시 주기가 아닌 상태
                        callback.onResponse(null);
                    }
                }
            }
        });
    }

    public void checkValid(final Offer offer, final Offer.CheckValidCallback callback) {
        Environment.testLog("[Columbus] Offer.checkValid");
        // The server's current image list for this item ID is compared with the offer's own image
        // URL in callbackCheckValid.
        networkManager.validateOffer("checkValid", offer.getItemID(), new NetworkManager.NetworkResponse() {
            @Override
            public void onReceive(JSONObject response) {
                callbackCheckValid(offer, response, callback);
            }
        });
    }

    /**
     * Package-private accessors for the offer classes, which receive this controller when they are
     * created.
     */
    FirstOffer getFirstOffer() {
        return firstOffer;
    }

    StepOffer getCurrentKeptOffer() {
        return keptOffer;
    }

    boolean isInitKeptOffer() {
        return isInit;
    }

    /**
     * Used once an offer has been bought. The kept offer is expired before the request, so a later
     * requestKeptOffer sees it as past its time. The bought offer's item ID is then sent with
     * isPurchased true.
     */
    void requestImmediateNextOffer(Offer currentKeptOffer, Columbus.NextOfferCallback callback) {
        expireKeptOffer();

        requestNextOfferFromServer(currentKeptOffer, callback);
    }

    /**
     * Synchronized with nextOfferToKeptOffer because both replace or change keptOffer.
     */
    synchronized void expireKeptOffer() {
        // keptOffer 갱신하며 expireTime 셋팅
        if (keptOffer == null) {
            // An empty HIDE offer is created so that there is always an expiry time to push back.
            keptOffer = new StepOffer(this, StepOffer.OfferState.HIDE);
        }

        long currentTime = Utils.getCurrentTimeMillis();

        // 표출 시간을 과거로 만들어버림.
        keptOffer.setExpiresTime(currentTime);
    }

    synchronized void nextOfferToKeptOffer(StepOffer nextOffer, Columbus.KeptOfferCallback callback) {
        // Switching to HIDE makes setOfferItemDataWithSku route this offer to a KeptOfferCallback
        // from now on, and marks it as the kept offer.
        nextOffer.setOfferState(StepOffer.OfferState.HIDE);

        keptOffer = nextOffer;
        callback.onResponse(keptOffer);
    }

    void sendImpressLog(Offer currentOffer, String className) {
        // The offer type is chosen by comparing class names. Any name other than StepOffer's is
        // cast to FirstOffer, so the name passed in must match the real class of currentOffer. The
        // same rule holds for the click and purchase logs below.
        if (className.equals(StepOffer.class.getName())) {
            // StepOffer instance
            logManager.sendOfferImpressLog((StepOffer)currentOffer);
        }
        else {
            // FirstOffer instance
            logManager.sendOfferImpressLog((FirstOffer) currentOffer);
        }
    }

    void sendClickLog(Offer currentOffer, String className) {
        if (className.equals(StepOffer.class.getName())) {
            // StepOffer instance
            logManager.sendOfferClickLog((StepOffer)currentOffer);
        }
        else {
            // FirstOffer instance
            logManager.sendOfferClickLog((FirstOffer) currentOffer);
        }
    }

    void sendPurchaseLog(Offer currentOffer, String className) {
        if (className.equals(StepOffer.class.getName())) {
            // StepOffer instance
            logManager.sendOfferPurchaseLog((StepOffer) currentOffer);
        }
        else {
            // FirstOffer instance
            logManager.sendOfferPurchaseLog((FirstOffer) currentOffer);
        }
    }

    /**
     * Internal result signal for setSkuList: true when a map arrived, false when IAP returned
     * null.
     */
    private interface SkuCallback {
        void onReceived(boolean isSuccess);
    }

    private void setSkuList(final SkuCallback callback) {
        Environment.testLog("[Columbus] IAP.skuList");

        // SKU들의 상품명/가격 설정
        String gameCode = configuration.getGameCode();

        // The game code from Configuration and the store type choose which SKUs IAP returns.
        iap.requestSkuMap(applicationContext, gameCode, storeType, new IAP.SkuCallback() {
            @Override
            public void onReceived(Map<String, IAPSku> skuMap) {
                // A null map leaves the previous skuMap in place, so an earlier successful fetch
                // is kept.
                if (skuMap != null) {
                    OfferController.this.skuMap = skuMap;

                    Environment.testLog("[Columbus] IAP.skuList success");

                    if (callback != null) {
                        callback.onReceived(true);
                    }
                }
                else {
                    Environment.testLog("[Columbus] IAP.skuList failure");

                    if (callback != null) {
                        callback.onReceived(false);
                    }
                }
            }
        });
    }

    private void requestKeptOfferFromServer(final Columbus.KeptOfferCallback callback) {
        networkManager.initOffer("requestKeptOfferFromServer", new NetworkManager.NetworkResponse() {
            @Override
            public void onReceive(JSONObject response) {
                // A null reply, meaning a network error, is passed on to initKeptOffer, which
                // handles it.
                initKeptOffer(response, callback);
            }
        });
    }

    private void requestNextOfferFromServer(Offer currentOffer, final Columbus.NextOfferCallback callback) {

        boolean isPurchased = false;
        String itemId = null;

        // A non-null current offer marks the request as following a purchase of that item.
        if (currentOffer != null) {
            isPurchased = true;
            itemId = currentOffer.getItemID();
        }

        networkManager.requestNextOffer("requestNextOfferFromServer", isPurchased, itemId, new NetworkManager.NetworkResponse() {
            @Override
            public void onReceive(JSONObject response) {
                // Parsing and the call to the callback both happen in callbackNextOffer.
                callbackNextOffer(response, callback);
            }
        });
    }

    /**
     * Requires a non-null keptOffer. Example: with expiry 1000, a current time of 1000 gives false
     * and 1001 gives true.
     */
    private boolean isExpiredKeptOffer() {
        long currentTime = Utils.getCurrentTimeMillis();
        long expireTime = keptOffer.getExpiresTime();
        if (currentTime > expireTime) {
            return true;
        }

        return false;
    }

    /**
     * The callback must be a Columbus.KeptOfferCallback. On a null response isInit is reset, so the
     * next request tries the server again.
     */
    private void initKeptOffer(JSONObject response, Columbus.KeptOfferCallback callback) {
        if (response == null) {
            // 네트워크 오류 발생
            isInit = false;

            callback.onResponse(null);

            Environment.testLog("[Columbus] requestKeptOffer failure: Server response is null.");
        }
        else {
            try {
                // 패키지셋, 보유오퍼 정보 파싱
                JSONObject packageSet = response.getJSONObject("packageSet");
                // Images are cached only when the plugin class checked by isUnityGame cannot be
                // loaded.
                if(!isUnityGame()) {
                    JSONArray packageList = packageSet.getJSONArray("packageList");
                    // 전체 오퍼 패키지들의 UI이미지 캐싱
                    cacheImages(packageList);
                }
                // sdkEnvironment is required. It is applied before lastOffer is read so that the
                // keep time used in the loop below comes from this reply.
                JSONObject sdkConfig = packageSet.getJSONObject("sdkEnvironment");

                setSdkEnvironment(sdkConfig);

                // optJSONArray gives null for a missing key, which is handled the same as an empty
                // list.
                JSONArray lastOffers = response.optJSONArray("lastOffer");

                // No earlier offers: initialisation is complete and keptOffer and firstOffer are
                // left unchanged.
                if (lastOffers == null || lastOffers.length() == 0) {
                    // 보유 오퍼 없음 상태로 FirstOffer 최초 상태
                    isInit = true;

                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestKeptOffer success: KeptOffer is not exist.");

                    return;
                }

                // Each entry overwrites keptOffer or firstOffer, so the last entry of each kind in
                // the list wins.
                for (int i=0; i<lastOffers.length(); i++) {

                    JSONObject lastOfferObj = lastOffers.getJSONObject(i);

                    // lastOffer 객체 필드 파싱
                    JSONObject packageItemObj = lastOfferObj.getJSONObject("packageItem");
                    int tier = packageItemObj.getInt("tier");
                    String itemID = packageItemObj.getString("itemId");
                    JSONArray popImageList = packageItemObj.getJSONArray("popImageList");
                    String contentImageUrl = getOfferImageUrl(popImageList);
                    String firstOfferTime = lastOfferObj.getString("firstOfferTime");
                    final String lastOfferTime = lastOfferObj.getString("lastOfferTime");
                    // Server time text is turned into epoch milliseconds by Utils.getMillis and
                    // used as the base for the expiry below.
                    long lastOfferTimeMillis = Utils.getMillis(lastOfferTime);

                    Log.d("Columbus", "lastOfferTimeMillis: " + lastOfferTimeMillis);
                    Log.d("Columbus", "currentTimeMillis: " + Utils.getCurrentTimeMillis());
                    Log.d("Columbus", "currentTimeMillis - lastOfferTimeMillis: " + (Utils.getCurrentTimeMillis() - lastOfferTimeMillis));

                    // The keep time is stored in seconds, so it is scaled to milliseconds. The
                    // long literal makes the product use long arithmetic. Example: 86400 seconds
                    // gives 86,400,000 ms.
                    long keepTimeMillis = Environment.getOfferPackageKeepTime() * 1000L;

                    // A positive tier means a step offer, which is kept until lastOfferTime plus
                    // the keep time. Tier zero or below is stored as the first offer, whose expiry
                    // is lastOfferTime itself.
                    if (tier > 0) {
                        // keptOffer
                        keptOffer = new StepOffer(this, StepOffer.OfferState.HIDE);
                        keptOffer.setExpiresTime(lastOfferTimeMillis + keepTimeMillis);
                        keptOffer.setContentImageUrl(contentImageUrl);
                        keptOffer.setItemID(itemID);
                        keptOffer.setFirstOfferTime(firstOfferTime);
                    }
                    else {
                        // firstOffer(최초 오퍼)
                        firstOffer = new FirstOffer(this);
                        firstOffer.setExpiresTime(lastOfferTimeMillis);
                        firstOffer.setContentImageUrl(contentImageUrl);
                        firstOffer.setItemID(itemID);
                        firstOffer.setFirstOfferTime(firstOfferTime);
                    }
                }

                // SDK설치 이후 단말에서 request keptOffer를 한번 이라도 했는지 여부 판단 체크 플래그
                isInit = true;

                // Only a first offer came back, or none of either kind, so the kept-offer answer
                // is null.
                if (keptOffer == null) {
                    // 보유 오퍼 없음 상태
                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestKeptOffer success: KeptOffer is not exist.");

                    return;
                }

                String keptOfferImageUrl = keptOffer.getContentImageUrl();

                // A kept offer without a usable image in the device or default language is expired
                // at once. Because isInit is already true, later requestKeptOffer calls answer
                // null locally until the state is reset.
                if (keptOfferImageUrl == null || keptOfferImageUrl.length() == 0) {
                    callback.onResponse(null);

                    long currentTime = Utils.getCurrentTimeMillis();
                    // 표출 시간을 과거로 만들어버림.
                    keptOffer.setExpiresTime(currentTime);

                    Environment.testLog("[Columbus] requestKeptOffer failure: KeptOffer contentImage is wrong.");

                    return;
                }

                // 아이템 SKU 정보를 세팅하여 콜백 전달
                if (isExpiredKeptOffer()) {
                    // 이미 유효시간이 지난 상태
                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestKeptOffer success: KeptOffer is expired.");
                }
                else {
                    // 보유 오퍼 존재
                    setOfferItemData(keptOffer, StepOffer.class.getName(), callback);
                }
            } catch (JSONException e) {
                // Any missing or mistyped field aborts parsing. Offers already stored by earlier
                // loop iterations stay in place, and isInit keeps its earlier value.
                e.printStackTrace();

                callback.onResponse(null);

                Environment.testLog("[Columbus] requestKeptOffer failure: JSON exception occurred.");
            }
        }
    }

    /**
     * All four keys must be present. The period and keep-time values must be decimal integer
     * strings, because Long.parseLong throws NumberFormatException for anything else.
     */
    private void setSdkEnvironment(JSONObject sdkConfig) throws JSONException {
        String offerPackageKeepTime = sdkConfig.getString("offerPackageKeepTime");
        String firstOfferPackageShowPeriod = sdkConfig.getString("firstOfferPackageShowPeriod");
        String offerPackageShowPeriod = sdkConfig.getString("offerPackageShowPeriod");
        String defaultLanguage = sdkConfig.getString("defaultLanguage");

        Environment.setDefaultLanguage(defaultLanguage);
        Environment.setOfferPackageKeepTime(Long.parseLong(offerPackageKeepTime));
        Environment.setOfferPackageShowPeriod(Long.parseLong(offerPackageShowPeriod));
        Environment.setFirstOfferPackageShowPeriod(Long.parseLong(firstOfferPackageShowPeriod));
    }

    /**
     * The first malformed package stops the loop. Packages before it have already had their image
     * requests started.
     */
    private void cacheImages(JSONArray packageList) {
        // request 이전에 이미지를 미리 케쉬해둔다.
        if (packageList != null) {
            try {
                for (int i=0; i<packageList.length(); i++) {
                    JSONArray popImageList = packageList.getJSONObject(i).getJSONArray("popImageList");
                    String offerUrl = getOfferImageUrl(popImageList);
                    if (offerUrl != null && offerUrl.length() != 0) {
                        cacheImageFile(offerUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero maximum width and height ask the loader about the full-size cache entry. The empty
     * listener means the request only warms the cache, and errors are dropped.
     */
    private void cacheImageFile(final String offerUrl) {
        ImageLoader imageLoader = RequestManager.getImageLoader();
        if (!imageLoader.isCached(offerUrl, 0, 0)) {
            imageLoader.get(offerUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    private void callbackCheckValid(Offer offer, JSONObject response, Offer.CheckValidCallback callback) {
        if (response == null) {
            // 네트워크 오류 발생
            callback.onResult(false);

            Environment.testLog("[Columbus] Offer.checkValid failure: server response is null.");
        }
        else {
            try {
                JSONArray popImageList = response.getJSONArray("popImageList");
                String offerUrl = getOfferImageUrl(popImageList);

                // Valid only when the server's chosen image URL matches the offer's stored URL
                // exactly. A null URL on either side gives false.
                if (offerUrl != null) {
                    if (offer.getContentImageUrl() != null && offerUrl.equals(offer.getContentImageUrl())) {
                        callback.onResult(true);

                        Environment.testLog("[Columbus] Offer.checkValid success: (true)");
                        return;
                    }
                }

                Environment.testLog("[Columbus] Offer.checkValid success: (false) offer package changed.");

                callback.onResult(false);
            } catch (JSONException e) {
                e.printStackTrace();

                callback.onResult(false);

                Environment.testLog("[Columbus] Offer.checkValid failure: JSON exception occurred.");
            }
        }
    }

    private void callbackNextOffer(JSONObject response, Columbus.NextOfferCallback callback) {
        if (response == null) {
            // 네트워크 오류 발생
            callback.onResponse(null);

            Environment.testLog("[Columbus] requestNextOffer failure: Server response is null.");
        }
        else {
            try {
                // An empty JSON object means the server has no offer to give.
                if (response.length() == 0) {
                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestNextOffer success: not exist offer.");
                    return;
                }

                // optString returns an empty string for a missing key, so the length check covers
                // absence.
                String firstOfferTime = response.optString("firstOfferTime");
                if (firstOfferTime == null || firstOfferTime.length() == 0) {

                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestNextOffer failure: response value is wrong.");
                    return;
                }

                JSONObject packageItemObj = response.getJSONObject("packageItem");
                int tier = packageItemObj.getInt("tier");
                String itemID = packageItemObj.getString("itemId");
                JSONArray popImageList = packageItemObj.getJSONArray("popImageList");

                // An empty image list is rejected here. A non-empty list with no entry in the
                // device or default language is rejected by the URL check below.
                if (popImageList.length() == 0) {
                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestNextOffer failure: response value is wrong.");
                    return;
                }

                String contentImageUrl = getOfferImageUrl(popImageList);
                if (contentImageUrl == null || contentImageUrl.length() == 0) {
                    callback.onResponse(null);

                    Environment.testLog("[Columbus] requestNextOffer failure: response value is wrong.");
                    return;
                }

                // 유효시간 재설정
                long currentTime = Utils.getCurrentTimeMillis();

                // Only tier -1 builds a first offer, which expires now. Any other tier builds a
                // visible StepOffer that lasts for the keep time from now. Example: a keep time of
                // 600 gives now + 600,000 ms.
                if (-1 == tier) {
                    // 최초 오퍼
                    firstOffer = new FirstOffer(this);
                    firstOffer.setContentImageUrl(contentImageUrl);
                    firstOffer.setItemID(itemID);
                    firstOffer.setExpiresTime(currentTime);
                    firstOffer.setFirstOfferTime(firstOfferTime);

                    setOfferItemData(firstOffer, FirstOffer.class.getName(), callback);
                }
                else {
                    long keepTimeMillis = Environment.getOfferPackageKeepTime() * 1000L;

                    // 스텝 오퍼
                    StepOffer currentOffer = new StepOffer(this, StepOffer.OfferState.SHOW);
                    currentOffer.setContentImageUrl(contentImageUrl);
                    currentOffer.setItemID(itemID);
                    currentOffer.setExpiresTime(currentTime + keepTimeMillis);
                    currentOffer.setFirstOfferTime(firstOfferTime);

                    setOfferItemData(currentOffer, StepOffer.class.getName(), callback);
                }

            } catch (JSONException e) {
                e.printStackTrace();

                callback.onResponse(null);

                Environment.testLog("[Columbus] requestNextOffer failure: JSON exception occurred.");
            }
        }
    }

    /**
     * The callback is an Object because the same path serves both callback types. It is cast to
     * KeptOfferCallback only for a HIDE StepOffer, and to NextOfferCallback for every other offer.
     */
    private void setOfferItemData(final Offer offer, final String offerClassName, final Object callback) {
        if (skuMap.isEmpty()) {
            // SKU 리스트 조회
            this.setSkuList(new SkuCallback() {
                @Override
                public void onReceived(boolean isSuccess) {
                    if (isSuccess) {
                        // The fetch succeeded but does not list this item, so the offer cannot be
                        // priced and null is delivered.
                        if (skuMap.containsKey(offer.getItemID())) {
                            OfferController.this.setOfferItemDataWithSku(offer, offerClassName, callback);
                        }
                        else {
                            String platform = "NextOffer";

                            if (offerClassName.equals(StepOffer.class.getName())) {
                                // StepOffer instance
                                StepOffer currentOffer = (StepOffer)offer;
                                if (currentOffer.getOfferState() == StepOffer.OfferState.HIDE) {
                                    ((Columbus.KeptOfferCallback)callback).onResponse(null);

                                    platform = "KeptOffer";
                                }
                                else {
                                    ((Columbus.NextOfferCallback)callback).onResponse(null);
                                }
                            }
                            else {
                                // FirstOffer instance
                                ((Columbus.NextOfferCallback)callback).onResponse(null);
                            }

                            Environment.testLog("[Columbus] request" + platform + " failure: IAP.skulist is wrong.");
                        }
                    }
                    else {
                        // The SKU fetch failed. The same routing is used, with a different log
                        // message.
                        String platform = "NextOffer";

                        if (offerClassName.equals(StepOffer.class.getName())) {
                            // StepOffer instance
                            StepOffer currentOffer = (StepOffer)offer;
                            if (currentOffer.getOfferState() == StepOffer.OfferState.HIDE) {
                                ((Columbus.KeptOfferCallback)callback).onResponse(null);

                                platform = "KeptOffer";
                            }
                            else {
                                ((Columbus.NextOfferCallback)callback).onResponse(null);
                            }
                        }
                        else {
                            // FirstOffer instance
                            ((Columbus.NextOfferCallback)callback).onResponse(null);
                        }

                        Environment.testLog("[Columbus] request" + platform + " failure: request IAP.skulist failed.");
                    }
                }
            });
        }
        else {
            // SKUs are already loaded, so the decision is made at once without another fetch.
            if (skuMap.containsKey(offer.getItemID())) {
                OfferController.this.setOfferItemDataWithSku(offer, offerClassName, callback);
            }
            else {
                String platform = "NextOffer";

                if (offerClassName.equals(StepOffer.class.getName())) {
                    // StepOffer instance
                    StepOffer currentOffer = (StepOffer)offer;
                    if (currentOffer.getOfferState() == StepOffer.OfferState.HIDE) {
                        ((Columbus.KeptOfferCallback)callback).onResponse(null);

                        platform = "KeptOffer";
                    }
                    else {
                        ((Columbus.NextOfferCallback)callback).onResponse(null);
                    }
                }
                else {
                    // FirstOffer instance
                    ((Columbus.NextOfferCallback)callback).onResponse(null);
                }

                Environment.testLog("[Columbus] request" + platform + " failure: IAP.skulist is wrong.");
            }
        }
    }

    private void setOfferItemDataWithSku(final Offer offer, final String offerClassName, final Object callback) {
        // containsKey was checked by the caller, so the lookup finds an entry for this item ID.
        IAPSku sku = skuMap.get(offer.getItemID());

        String displayName = sku.getDispName();
        String displayAmount = sku.getDispAmount();

        String platform = "NextOffer";

        if (offerClassName.equals(StepOffer.class.getName())) {
            // StepOffer instance
            ((StepOffer)offer).setDisplayAmount(displayAmount);
            ((StepOffer)offer).setDisplayName(displayName);

            StepOffer currentOffer = (StepOffer)offer;
            // The offer state picks the callback type, which matches the type of request that
            // started the chain.
            if (currentOffer.getOfferState() == StepOffer.OfferState.HIDE) {
                ((Columbus.KeptOfferCallback)callback).onResponse(offer);

                platform = "KeptOffer";
            }
            else {
                ((Columbus.NextOfferCallback)callback).onResponse(offer);
            }
        }
        else {
            // FirstOffer instance
            ((FirstOffer)offer).setDisplayAmount(displayAmount);
            ((FirstOffer)offer).setDisplayName(displayName);

            ((Columbus.NextOfferCallback)callback).onResponse(offer);
        }

        Environment.testLog("[Columbus] request" + platform + " success: " + offer.getItemID() + "/" + offer.getDisplayName());
    }

    /**
     * Both languages are reduced by LocaleUtil.getGeneralLocale before they are compared, so
     * variants that map to the same general locale count as equal.
     */
    private boolean isEqualLanguage(String language) {
        String curLanguage = configuration.getLanguage();

        String curLocale = LocaleUtil.getGeneralLocale(curLanguage);
        String compareLocale = LocaleUtil.getGeneralLocale(language);

        return curLocale.equals(compareLocale);
    }

    /**
     * Returns null when nothing matches or when the list is empty.
     */
    private String getOfferImageUrl(JSONArray popImageList) {

        String contentImageUrl = null;

        String defaultLanguage = Environment.getDefaultLanguage();

        try {
            for (int i=0; i<popImageList.length(); i++) {
                JSONObject object = popImageList.getJSONObject(i);

                String language = object.getString("language");

                // A device-language match wins at once and ends the loop, replacing any
                // default-language URL found earlier.
                if (isEqualLanguage(language)) {
                    contentImageUrl = object.optString("vImgPath");
                    String contentImageUrl_horizontal = object.optString("hImgPath");

                    // optString gives an empty string for a missing key. The vertical image is
                    // preferred, and the horizontal one is used when the vertical path is empty.
                    if (contentImageUrl == null || contentImageUrl.length() == 0) {
                        contentImageUrl = contentImageUrl_horizontal;
                    }
                    break;
                }
                else {
                    // device language 와 일치 하는게 없는 경우 default 설정 언어 사용
                    if (defaultLanguage.equalsIgnoreCase(language)) {
                        contentImageUrl = object.optString("vImgPath");
                        String contentImageUrl_horizontal = object.optString("hImgPath");

                        if (contentImageUrl == null || contentImageUrl.length() == 0) {
                            contentImageUrl = contentImageUrl_horizontal;
                        }
                        // 일치 여부와상관 없이 break하지 말고 끝까지 돌면서 일치하는 값이 있으면 그값으로 세팅하도록 한다.
                    }
                }
            }
        } catch (JSONException e) {
            // On a malformed entry, whatever URL was found before it is returned.
            e.printStackTrace();
        }

        return contentImageUrl;
    }

    private boolean isUnityGame() {

        boolean isUnityGame = false;
        try {
            // Only whether the named class can be loaded matters. A ClassNotFoundException means
            // it cannot, and the method returns false.
            Class.forName("com.zalvovan.columbus.plugin.ColumbusUnityPlugin");
            isUnityGame = true;
        } catch (ClassNotFoundException e) {
        }

        return isUnityGame;
    }

    /**
     * Fills skuMap with three fixed entries keyed by their item IDs, replacing any existing
     * entries with the same keys.
     */
    private void setMockSkuData() {
        IAPSku sku1 = new IAPSku();
        sku1.setItemId("testItemCode001");
        sku1.setDispName("특별패키지1-1");
        sku1.setDispAmount("$4.99");

        IAPSku sku2 = new IAPSku();
        sku2.setItemId("testItemCode005");
        sku2.setDispName("특별패키지2-1");
        sku2.setDispAmount("$9.99");

        IAPSku sku3 = new IAPSku();
        sku3.setItemId("sugget003");
        sku3.setDispName("특별패키지3-1");
        sku3.setDispAmount("$16.99");

        skuMap.put(sku1.getItemId(), sku1);
        skuMap.put(sku2.getItemId(), sku2);
        skuMap.put(sku3.getItemId(), sku3);
    }
}
