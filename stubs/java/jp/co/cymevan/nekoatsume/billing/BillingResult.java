// Stand-in for the store billing client (no store, no key): the outcome of one billing call.
package jp.co.cymevan.nekoatsume.billing;

public class BillingResult {
	public static final int OK = 0, CANCELED = 1, ERROR = 6;

	public final int code;
	public final String message;

	public BillingResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isFailure() {
		return code != OK;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
