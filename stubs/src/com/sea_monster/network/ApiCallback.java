// Working replacement for sea_monster's ApiCallback: the outcome of a request, delivered on the
// main thread by NetworkManager.
package com.sea_monster.network;

public interface ApiCallback<T> {
    void onComplete(AbstractHttpRequest<T> request, T obj);

    /** e is an InternalException (network, non-2xx), a ParseException or an IOException. */
    void onFailure(AbstractHttpRequest<T> request, Exception e);
}
