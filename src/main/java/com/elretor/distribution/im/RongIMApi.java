/*
 * Fetches a user profile from the demo server through the sea_monster network stack.
 * getUserInfoByUserId builds a form request carrying the id, attaches the stored cookie through
 * mAuthType, parses the reply into User with GsonParser and queues it asynchronously. The
 * constructor also points the static mHandler at the main looper and starts a named worker thread,
 * so each new instance replaces the shared mHandler.
 */
package com.elretor.distribution.im;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elretor.distribution.im.model.User;
import com.elretor.distribution.im.parser.GsonParser;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;
import com.sea_monster.network.ApiReqeust;
import com.sea_monster.network.AuthType;
import com.sea_monster.network.BaseApi;
import com.sea_monster.network.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RongIMApi extends BaseApi {

    private static String HOST;
    private static final String DEMO_PROFILE = "profile";
    private HandlerThread mWorkThread;
    static Handler mHandler;

    static {
        HOST = "http://webim.demo.rong.io/";
    }

    public RongIMApi(Context context) {
        super(NetworkManager.getInstance(), context);
        mHandler = new Handler(Looper.getMainLooper());
        mWorkThread = new HandlerThread("RongIMApi");
        mWorkThread.start();
    }

    /**
     * Adds a cookie header only when a DEMO_COOKIE value exists in the shared preferences of
     * RongIMContext; with none, the request goes out without it. The params list is left
     * untouched.
     */
    AuthType mAuthType = new AuthType() {

        @Override
        public void signRequest(HttpRequest request, List<NameValuePair> params) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
            if (RongIMContext.getInstance().getSharedPreferences().getString("DEMO_COOKIE", null) != null)
                request.addHeader("cookie", RongIMContext.getInstance().getSharedPreferences().getString("DEMO_COOKIE", null));
        }
    };

    public AbstractHttpRequest<User> getUserInfoByUserId(String userId, ApiCallback<User> listener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Concatenating with "" turns a null userId into the text "null" rather than failing.
        params.add(new BasicNameValuePair("id", userId + ""));
        ApiReqeust<User> req = new DefaultApiReqeust<User>(1, URI.create(HOST + DEMO_PROFILE), params, listener);
        AbstractHttpRequest<User> httpRequest = req.obtainRequest(new GsonParser(User.class), mAuthType);
        NetworkManager.getInstance().requestAsync(httpRequest);
        // The request is returned after being queued so the caller keeps a handle to it; the
        // parsed User arrives through listener.
        return httpRequest;
    }

}
