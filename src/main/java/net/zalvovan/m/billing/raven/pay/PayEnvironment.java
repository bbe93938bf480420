package net.zalvovan.m.billing.raven.pay;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.refer.IAP;

/** 결제에 필요한 정보를 설정한다.
 * <pre>
 *     @see {@link PayEnvironment.Builder}
 * </pre>
 */
public class PayEnvironment implements Serializable {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 800119;

    public enum EnvType {
        Dev,
        Rel,
    }

    private String proxyDomain; // 프록시 API 서버 Domain
    private int proxyVersion;   // 프록시 API 서버 버전
    private String frontUrl;    // 프론트 도메인
    private boolean isClosable; // 결제 UI 의 닫기 버튼 사용 여부

    public PayEnvironment(String proxyDomain, int proxyVersion, String frontUrl, boolean isClosable) {
        this.proxyDomain = proxyDomain;
        this.frontUrl = frontUrl;
        this.proxyVersion = proxyVersion;
        this.isClosable = isClosable;
    }

    /** 현재 SDK 에 설정되어 있는 EnvType 를 가져 온다.
     */
    public static EnvType getZoneType() {
        // Any zone other than "dev", ignoring case, is mapped to "real", so zoneType is never null
        // here and is never "cpdev".
        String zoneType = IAP.getZone().equalsIgnoreCase("dev") ? "dev" : "real";

        /*
         * return default value
         */
        EnvType result = EnvType.Rel;

        /*
         * parameter validate check
         */

        if (zoneType == null) {
            return result;
        }

        /*
         * logic
         */
        if (zoneType.toLowerCase().equalsIgnoreCase("dev") || zoneType.toLowerCase().equalsIgnoreCase("cpdev")) {
            // Only "dev" reaches this branch in practice; "cpdev" is kept as a match but never
            // arrives after the mapping above.
            result = EnvType.Dev;
        } else {
            result = EnvType.Rel;
        }

        return result;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public String getProxyRegistUrl() {
        return String.format("%s/v%d/%s", proxyDomain, proxyVersion, PayConstants.PROXY_URL__REGIST);
    }

    public String getProxyVerifyUrl() {
        return String.format("%s/v%d/%s", proxyDomain, proxyVersion, PayConstants.PROXY_URL__VERIFY);
    }

    public boolean isClosable() {
        return isClosable;
    }

    /** PayEnvironment Builder
     */
    public static class Builder {
        /**
         * These fields hold the builder's current settings; the setters overwrite them.
         */
        private String proxyDomain     = ""; // 프록시 API 서버 Domain
        private String frontUrl        = "http://front.example"; // 프론트 도메인
        private int proxyVersion       = 1;  // 프록시 API 서버 버전
        private boolean isClosable     = false;          // 결제 UI 의 닫기 버튼 사용 여부

        /** 결제 환경 정보를 생성한다.
         * <pre>
         *     -. 프록시 API 서버 주소는 결제 SDK 에 설정된 EnvType 에 의해서 결정됨.
         *          - Dev : {@link PayConstants#PROXY_HOST__DEV}
         *          - Rel : {@link PayConstants#PROXY_HOST__REL}
         * </pre>
         */
        public PayEnvironment build() {

            // build always replaces the proxy domain with the zone's host, so a value given to
            // setProxyDomain is discarded.
            proxyDomain = PayEnvironment.getZoneType() == PayEnvironment.EnvType.Dev ? PayConstants.PROXY_HOST__DEV : PayConstants.PROXY_HOST__REL;

            /*
             * object create
             */
            return new PayEnvironment(proxyDomain, proxyVersion, frontUrl, isClosable);
        }

        /** 결제 UI 의 닫기 버튼 사용 여부 설정
         *
         * @param isClosable
         *      <pre>
         *          true : 닫기 버튼 사용
         *          false : 닫기 버튼 미사용 (기본값)
         *      </pre>
         */
        public Builder setClosable(boolean isClosable) {
            this.isClosable = isClosable;
            return this;
        }

        /** 프론트 정보 설정
         */
        public Builder setFrontUrl(String domain) {
            this.frontUrl = domain;
            return this;
        }

        /** 프록시 API 서버 주소 설정
         *
         * @param domain
         *      <pre>
         *          결제 정보 검증을 위해서 사용
         *      </pre>
         */
        public Builder setProxyDomain(String domain) {
            this.proxyDomain = domain;
            return this;
        }

        /** 프록시 API 서버 버전 설정
         */
        public Builder setProxyVersion(int version) {
            this.proxyVersion = version;
            return this;
        }
    }
}
