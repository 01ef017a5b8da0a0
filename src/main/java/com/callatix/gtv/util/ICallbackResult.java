/*
 * Callback that hands one untyped result object back to its caller.
 */
package com.callatix.gtv.util;

public interface ICallbackResult {
	void OnBackResult(Object result);
}
