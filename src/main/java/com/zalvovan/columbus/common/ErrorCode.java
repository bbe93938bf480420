package com.zalvovan.columbus.common;

/**
 * Integer codes passed to Error; 0 means success.
 */
public class ErrorCode {
	// 기본
	public final static int ERROR_SUCCESS = 0;

	// 공통으로 사용되는 에러
	public final static int ERROR_SYSTEM = 1;
}
