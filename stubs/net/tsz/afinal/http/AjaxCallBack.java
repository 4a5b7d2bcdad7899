// Small stand-in for the afinal library's AjaxCallBack (net.tsz.afinal), written for this app.
package net.tsz.afinal.http;

/** FinalHttp's callback, called on the main thread; every method does nothing unless overridden. */
public abstract class AjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
