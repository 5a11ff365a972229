// Working replacement for afinal's AjaxCallBack: the callbacks FinalHttp delivers on the main
// thread. Every method is a no-op until overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Before the request is sent. */
    public void onStart() {
    }

    /** Progress of a download: count is the total length (-1 when unknown), current the bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for a non-2xx answer, 0 for an I/O failure. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
