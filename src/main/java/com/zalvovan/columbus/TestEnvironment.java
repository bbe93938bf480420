package com.zalvovan.columbus;

import com.zalvovan.columbus.common.Environment;

/**
 * 테스트용 환경 설정 및 로그처리 클래스
 */
public class TestEnvironment {

    public interface TestLogHandler {
        /**
         * 테스트 log를 처리하기 위한 callback 함수, 외부로부터 테스트용 log를 수신
         * @param logString 수신된 테스트 log 문자열(plain text)
         */
        public void onReceived(String logString);
    }

    /**
     * 테스트 모니터링을 위한 log를 리스너를 등록하여 수신<br>
     * - 문자열 로그 외 별도의 데이터가 필요한 경우 별도의 형식을 지정하여 전달하도록 한다.
     * @param handler 내부 테스트 로그 정보를 수신 처리
     */
    public static void setLogHandler(TestLogHandler handler) {
        // The handler is forwarded as is, and how null is handled is decided by Environment.
        Environment.setTestLogHandler(handler);
    }

    /**
     * 테스트 log 출력 기능<br>
     * - 릴리즈 버전 빌드에서는 출력하지 않는다.
     */
    public static void log(String logData) {
        Environment.testLog(logData);
    }

    /**
     * 문의 등록 기능<br>
     * - 릴리즈 버전 빌드에서는 출력하지 않는다.
     * @param name 작성자
     * @param studio 스튜디오명
     * @param data 문의 내용
     */
    public static void report(String name, String studio, String data) {
        Environment.report(name, studio, data);
    }

    /**
     * 콜럼버스 패키지 노출 시간 변경
     * @param keepTime 노출 시간(초)
     */
    public static void setOfferPackageKeepTime(long keepTime) {
        // All of these period values are in seconds, not milliseconds.
        Environment.setTestOfferPackageKeepTime(keepTime);
    }

    /**
     * 콜럼버스 패키지간 간격 시간 변경
     * @param changePeriod 간격 시간(초)
     */
    public static void setOfferPackageChangePeriod(long changePeriod) {
        Environment.setTestOfferPackageChangePeriod(changePeriod);
    }

    /**
     * 콜럼버스 패키지 간격 시간 변경
     * @param showPeriod 간격 시간(초)
     */
    public static void setOfferPackageShowPeriod(long showPeriod) {
        Environment.setTestOfferPackageShowPeriod(showPeriod);
    }

    /**
     * 콜럼버스 첫 패키지 노출 시간 변경
     * @param firstShowPeriod 시간(초)
     */
    public static void setFirstOfferPackageShowPeriod(long firstShowPeriod) {
        Environment.setTestFirstOfferPackageShowPeriod(firstShowPeriod);
    }

    /**
     * OS 언어설정이 취득불가능한 언어로 설정되어 있는 경우 기본 언어(영어)를 도쌍로 원하는 언이로 변경할 때 사용됨
     */
    public static void setDefaultLanguage(String languageCode) {
        Environment.setTestDefaultLanguage(languageCode);
    }

    /**
     * 테스트용 콜럼버스 제한 사항 무시<br>
     * - true일 경우 주기별 제한 사항을 무시함<br>
     * - 릴리즈 버전 빌드에서는 처리하지 않음
     * @param isFix true인 경우 디버깅을 위한 오퍼 패키지를 생성하지 않도록 설정
     */
    public static void ignoreLimit(boolean isFix) {
        // When this is enabled, AttendanceController's isRefreshTime always returns true, so every
        // attendance request goes to the server and skips the cache.
        Environment.ignoreLimit(isFix);
    }
}
