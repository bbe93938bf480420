package com.zalvovan.columbus;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zalvovan.columbus.http.RequestManager;
import com.zalvovan.columbus.util.Utils;

/**
 * 오퍼 패키지의 정보를 갖고 있는 데이터 객체
 */
public abstract class Offer {

    /**
     * A null or empty URL makes downloadContentImage report a null image without making any
     * request.
     */
    protected String contentImageUrl;
    /**
     * This is filled only by downloadContentImage, and only when a callback was given. Until then
     * getContentImage returns null.
     */
    protected Bitmap contentImage;
    protected String firstOfferTime;
    /**
     * This is absolute epoch milliseconds, not a duration.
     */
    protected long expiresTime;
    protected String itemID;
    protected String displayName;
    protected String displayAmount;

    /**
     * 콜럼버스 SDK 내부에서 오퍼 패키지 이미지 다운로드 직후 호출됨
     */
    public interface ImageDownloadCallback {
        /**
         *
         * @param contentImage 이미지가 다운로드 된 경우 전달, 다운로드를 실패했을 경우에는 null
         */
        public void onResponse(Bitmap contentImage);
    }

    /**
     * 오퍼 패키지가 유효한 상태인지 알려줌
     */
    public interface CheckValidCallback {
        /**
         * 오퍼 패키지가 유저에게 유효한 상태인지 알려줌
         * @param isValid 유저에게 유효하면 true, 그렇지 않으면 false를 전달
         */
        public void onResult(boolean isValid);
    }

    /**
     * 오퍼 컨텐츠 전시 url 반환<br>
     * 다운로드 받은 url이 유효하지 않을 경우 null 반환
     */
    public String getContentImageUrl() {
        return contentImageUrl;
    }

    /**
     * 오퍼 컨텐츠 전시 이미지 반환<br>
     * 이미지를 정상적으로 다운로드하지 못했을 경우 null 반환
     */
    public Bitmap getContentImage() {
        return contentImage;
    }

    /**
     * 최초 오퍼 발생 시간 반환<br>
     * ex. UTC 형식: 2017-06-28T02:19:27.000Z, UTC 타임존을 포함하고 있음
     */
    public String getFirstOfferTime() {
        return firstOfferTime;
    }

    /**
     * 오퍼 패키지 만료 시간 반환<br>
     * ex. 만료 시간 = getFirstOfferTime() + 유효기간(초단위)<br>
     *      1498616367364 = 만료 시간(millis)
     */
    public long getExpiresTime() {
        return expiresTime;
    }

    /**
     * 오퍼 패키지 만료까지 남은 시간(sec) 반환
     */
    public long getRemainTimeSec() {
        long currentTimeMillis = Utils.getCurrentTimeMillis();
        // Integer division truncates toward zero, so 1,999 ms left gives 1. An offer that has
        // already expired gives a negative value, for example -2 after 2,500 ms past expiry.
        return (expiresTime - currentTimeMillis) / 1000;
    }

    /**
     * 아이템 ID 반환
     */
    public String getItemID() {
        return itemID;
    }

    /**
     * 아이템 이름 반환
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 상점에 전시되는 아이템 가격 및 수량 표시
     */
    public String getDisplayAmount() {
        return displayAmount;
    }

    /**
     * 컨텐츠 이미지 다운로드<br>
     * 이미지가 유효할 경우 이미지를 다운로드 하고 유효하지 않을 경우 callback 함수만 호출
     * @param callback 이미지 다운로드 후 호출되는 콜백 함수
     */
    public void downloadContentImage(final ImageDownloadCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // All work is posted to the main looper, so the callback runs there whatever thread called
        // this method.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (contentImageUrl == null || contentImageUrl.equals("")) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                    return;
                }

                ImageLoader imageLoader = RequestManager.getImageLoader();
                imageLoader.get(contentImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                        if (callback != null) {
                            // The bitmap is stored even when it is null. A failed later response
                            // can therefore clear an image that was cached earlier.
                            contentImage = container.getBitmap();
                            if (contentImage != null) {
                                callback.onResponse(contentImage);
                            } else if (isImmediate == true) {
                                // 즉시 호출된 콜백의 경우에는 이미지 없음을 전달하지 않는다.
                                // request가 발생된 다음 콜백이 다시 불러지기 때문에 그 때 처리하도록 한다.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onResponse(container, false);
                                    }
                                });
                            } else {
                                callback.onResponse(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 유저에게 해당 오퍼 패키지가 유효한 상태인지 알려줌
     * @param callback 서버 응답 처리
     */
    public abstract void checkValid(CheckValidCallback callback);

    /**
     * 오퍼 패키지가 유저에게 최초 노출되었음을 콜럼버스 SDK에 전달하기 위한 메소드
     */
    public abstract void onImpress();

    public abstract void onOk();

    /**
     * 해당 오퍼 패키지에 대하여 구매 동의를 선택한 경우 다음 오퍼 요청 및 유오 환급 처리를 위해 호출해야 한다.
     * @param callback 다음 오퍼 설정 처리 콜백 함수
     */
    public abstract void onPurchase(final Columbus.NextOfferCallback callback);

    /**
     * 해당 오퍼 패키지에 대하여 구매 거절를 선택한 경우 킵 오퍼 처리를 위해 호출해야 한다.
     * @param callback 킵 오퍼 설정 처리 콜백 함수
     */
    public abstract void onCancel(final Columbus.KeptOfferCallback callback);
}
