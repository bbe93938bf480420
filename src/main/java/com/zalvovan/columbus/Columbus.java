package com.zalvovan.columbus;

import android.content.Context;

import com.zalvovan.columbus.core.ColumbusManager;

import java.util.List;

/**
 * Every entry point here is a static delegate to the ColumbusManager singleton.
 */
public class Columbus {

    /**
     * 콜럼버스 SDK의 버전
     */
    public static final String COLUMBUS_VERSION = "1.1.0";

    /**
     * 킵 오퍼 요청시 응답받는 결과
     */
    public interface KeptOfferCallback {
        /**
         * 킵 오퍼 요청에 대한 응답 처리
         * @param offerPackage 킵 오퍼가 존재할 경우 전달받는 오퍼 패키지, 없을 경우 null
         */
        public void onResponse(Offer offerPackage);
    }

    /**
     * 다음 오퍼 요청시 응답받는 결과
     */
    public interface NextOfferCallback {
        /**
         * 다음 오퍼 요청에 대한 응답 처리
         * @param offerPackage 현재 조건에서 노출할 다음 오퍼, 없을 경우 null
         */
        public void onResponse(Offer offerPackage);
    }

    /**
     * 출석부 요청시 응답받는 결과
     */
    public interface AttendanceListCallback {
        /**
         * 출석부 요청에 대한 응답 처리
         * @param error request error, error 정보가 없을 경우 null
         * @param attendanceList 요청 성공시 획득한 출석부 data list, 요청 실패시 null
         */
        public void onResponse(Error error, List<Attendance> attendanceList);
    }

    /**
     * 콜럼버스 SDK 최초 시작시 호출해야 하는 메소드<br>
     * 결제 계정 로그인 이후 반드시 호출해야 하며, 예를 들면 구글 결제시 구글 계정 로그인 이후
     * @param context
     * @param storeType 인앱 결제 저장소 유형
     */
    public static void onLogin(Context context, String storeType) {
        // onLogin must come before the other calls, as the doc above requires, because they all
        // act on the same singleton.
        ColumbusManager columbusManager = ColumbusManager.getInstance();
        columbusManager.onLogin(context, storeType);
    }

    /**
     * 캐쉬형 사용자의 현재 캐쉬 정보를 콜럼버스 SDK에 전달하기 위한 메소드
     * @param currentCash 현재 남아 있는 유료 첨가 수량 또는 무료 첨가 수량
     * @return 함수 호출 성공시 true, 실패시 false
     */
    public static boolean setCurrentCash(double currentCash) {
        ColumbusManager columbusManager = ColumbusManager.getInstance();
        // The boolean result comes straight from the manager. A false return means the cash value
        // was not accepted.
        return columbusManager.setCurrentCash(currentCash);
    }

    /**
     * 킵 오퍼를 요청하는 메소드
     * - 오퍼 패키지는 없을 수 있으명 결과는 항상 callback을 통해서 전달
     * @param callback 결과 처리
     */
    public static void requestKeptOffer(KeptOfferCallback callback) {
        ColumbusManager columbusManager = ColumbusManager.getInstance();
        columbusManager.requestKeptOffer(callback);
    }

    /**
     * 다음 오퍼 요청<br>
     * - 오퍼 패키지는 없을 수 있으며 결과는 항상 callback을 통해 전달
     * - 이 메소드는 현재 오퍼가 없거나, '구매', '취소', '무시', '만료'와 같은 현재 노출 중인 오퍼가 종료될 경우에만 호출
     * @param callback 결과 처리
     */
    public static void requestNextOffer(NextOfferCallback callback) {
        ColumbusManager columbusManager = ColumbusManager.getInstance();
        columbusManager.requestNextOffer(callback);
    }

    /**
     * 출석부 정보 요청<br>
     * 마지막 슬롯의 만료 시간이 지나지 않았으면 출석부 정보를 다시 가져오지 않고 마지막 정보를 다시 전달
     * @param callback 결과 처리
     */
    public static void requestAttendanceList(AttendanceListCallback callback) {
        ColumbusManager columbusManager = ColumbusManager.getInstance();
        // The cache check in AttendanceController decides whether this call reaches the server.
        // The callback always runs on the main thread.
        columbusManager.requestAttendanceList(callback);
    }
}
