// Working replacement for sea_monster's BaseApi: base of an API class, holding the network
// manager and context it was built with.
package com.sea_monster.network;

import android.content.Context;

public class BaseApi {

    protected final NetworkManager mNetworkManager;
    protected final Context mContext;

    public BaseApi(NetworkManager networkManager, Context context) {
        this.mNetworkManager = networkManager;
        this.mContext = context;
    }
}
