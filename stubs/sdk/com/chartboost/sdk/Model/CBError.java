// Stand-in for Chartboost's CBError (the vendor SDK is not served in a usable form).
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		SESSION_NOT_STARTED, NO_AD_FOUND, INTERNAL
	}

	public enum CBClickError {
		URI_INVALID, INTERNAL
	}
}
