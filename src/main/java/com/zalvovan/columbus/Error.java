package com.zalvovan.columbus;

/**
 * 요청 실패 정보 (에러 코드와 설명); 성공한 요청에는 null이 전달된다.
 */
public class Error {
    private int errorCode;
    private String errorString;

    /**
     * Nothing in this class changes the code or string after construction.
     */
    public Error(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
