/*
 * Provides static request methods for the distribution backend. Each public method builds an
 * AjaxParams form from its arguments and passes it, together with a fixed endpoint url, to
 * httpRequest. httpRequest first checks connectivity and, if offline, fails immediately with a
 * toast and onApiFail. Otherwise it posts the form with FinalHttp. On a response it optionally
 * caches the raw JSON under saveName, parses it with Gson into the caller's class and reports
 * onApiSuccess, or reports onApiFail if parsing or the request fails. requestCode is passed back
 * unchanged, so one ApiListener can tell several calls apart.
 */
package com.elretor.distribution.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.entities.ADEntity;
import com.elretor.distribution.entities.BindMobileEntity;
import com.elretor.distribution.entities.CommonEntity;
import com.elretor.distribution.entities.HomeCateEntity;
import com.elretor.distribution.entities.HomePageEntity;
import com.elretor.distribution.entities.LoginEntity;
import com.elretor.distribution.entities.ModifyPhotoEntity;
import com.elretor.distribution.entities.NumberEntity;
import com.elretor.distribution.entities.PurchaseEntity;
import com.elretor.distribution.entities.PurchaseListEntity;
import com.elretor.distribution.entities.RongLoginTokenEntity;
import com.elretor.distribution.entities.RongUserInfo;
import com.elretor.distribution.entities.ServiceListEntity;
import com.elretor.distribution.entities.ShopEntity;
import com.elretor.distribution.entities.VersionEntity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.PromptManager;
import com.elretor.distribution.utils.SharedPeferencesUtils;

import java.io.ByteArrayInputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class API {

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param code
	 * @param pwd
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void register(String phone, String code, String pwd, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {

		// Sends the phone number, SMS code and password as form fields. The reply is parsed into
		// CommonEntity.
		String url = "http://distribution-service.example/appservice/distributioninterface/register";

		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("pwd", pwd);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 注册-获取验证码
	 * 
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getCodeRegister(String phone, ApiListener apiListener, int requestCode,
			Class<CommonEntity> cls) {
		// Registration passes a null key, so getCode sends no unique_key field. Type 0 marks the
		// registration flow.
		getCode(null, phone, apiListener, requestCode, cls, 0);
	}

	/**
	 * 修改密码-获取验证码
	 * 
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getCodeResetPWD(String uniqueKey, String phone, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {
		// Type 1 marks the password-reset flow. The user's key is sent as unique_key.
		getCode(uniqueKey, phone, apiListener, requestCode, cls, 1);
	}

	/**
	 * 修改绑定手机-获取验证码老电话
	 * 
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getCodeOldPhone(String uniqueKey, String phone, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {
		// The old phone and the new phone use types 2 and 3, which keeps the two codes of a phone
		// change apart.
		getCode(uniqueKey, phone, apiListener, requestCode, cls, 2);
	}

	/**
	 * 修改绑定手机-获取验证码新电话
	 * 
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getCodeNewPhone(String uniqueKey, String phone, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {
		getCode(uniqueKey, phone, apiListener, requestCode, cls, 3);
	}

	/**
	 * 忘记密码-获取验证码
	 * 
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getCodeForget(String phone, ApiListener apiListener, int requestCode,
			Class<CommonEntity> cls) {

		// Forgotten-password codes use their own endpoint, and only the phone is sent, with no key
		// and no type.
		String url = "http://distribution-service.example/appservice/distributioninterface/forgetpwdgetcode";

		AjaxParams params = new AjaxParams();
		params.put("phone", phone);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 获取验证码
	 * 
	 * @param uniqueKey
	 * @param phone
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 * @param type (0, 注册; 1 修改登陆密码;2, 修改绑定手机老手机号;3, 修改绑定手机新手机号)
	 */
	private static void getCode(String uniqueKey, String phone, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls, int type) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getcode";

		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		// Appending an empty string turns the int into its decimal text, for example 2 becomes
		// "2".
		params.put("type", type + "");
		// A null key leaves the field out entirely, whereas an empty string would still be sent as
		// an empty value.
		if (uniqueKey != null) {
			params.put("unique_key", uniqueKey);
		}
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 验证验证码是否准确
	 * 
	 * @param code
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void checkCode(String code, String phone, ApiListener apiListener, int requestCode,
			Class<CommonEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/checkcode";

		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("code", code);

		// Sends the phone together with the code, so the code is checked against that number.
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 登陆
	 * 
	 * @param name
	 * @param pwd
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void login(String name, String pwd, ApiListener apiListener, int requestCode,
			Class<LoginEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/login";

		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("pwd", pwd);

		// The only call here whose reply is parsed into LoginEntity.
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 修改用户昵称
	 * 
	 * @param uniqueKey
	 * @param nickName
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void modifyUserInfo(String uniqueKey, String nickName, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/updatenickname";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);
		params.put("nickname", nickName);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 修改登陆密码(验证码校验)
	 * @param uniqueKey
	 * @param newPWD
	 * @param code
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void resetPWD(String uniqueKey, String newPWD, String code,
			ApiListener apiListener, int requestCode, Class<CommonEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/updateloginpwd";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);
		params.put("newpwd", newPWD);
		// Identifies the user by key and sends the new password together with the code in a single
		// request.
		params.put("code", code);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 忘记密码
	 * 
	 * @param phone
	 * @param newPWD
	 * @param code
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void forgetPWD(String phone, String newPWD, String code, ApiListener apiListener,
			int requestCode, Class<CommonEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/forgetpwdupdatepwd";

		AjaxParams params = new AjaxParams();
		// Identifies the user by phone rather than by key, because a user who forgot the password
		// has no key.
		params.put("phone", phone);
		params.put("newpwd", newPWD);
		params.put("code", code);
		
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 修改绑定手机
	 * 
	 * @param uniqueKey
	 * @param newPhone
	 * @param code
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void modifyBindMobile(String uniqueKey, String newPhone, String code,
			ApiListener apiListener, int requestCode, Class<BindMobileEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/updatephone";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);
		params.put("newphone", newPhone);
		params.put("code", code);

		// The reply is parsed into BindMobileEntity rather than CommonEntity.
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 用户信息-获取订单数量
	 * 
	 * @param uniqueKey
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getNumber(String uniqueKey, ApiListener apiListener, int requestCode,
			Class<NumberEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getordernum";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 用户信息-检查是否有新版本
	 * 
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void updateVersion(ApiListener apiListener, int requestCode,
			Class<VersionEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getversion";

		AjaxParams params = new AjaxParams();
		// Only the platform string is sent, and the reply is parsed into VersionEntity.
		params.put("sys", "android");

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 客户服务页面获取在线客服信息
	 * @param storeId
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getServiceInfos(String storeId, ApiListener apiListener, int requestCode,
			Class<ServiceListEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getonlineservice";

		AjaxParams params = new AjaxParams();
		params.put("storeid", storeId);

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 获取产品类别
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getPurchase(ApiListener apiListener, int requestCode,
			Class<PurchaseEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getcategory";

		// An empty form is still sent as a POST with no fields.
		AjaxParams params = new AjaxParams();

		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 修改用户头像
	 * @param bitmap
	 * @param unique_key
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void modifyUserPhoto(Bitmap bitmap, String unique_key, ApiListener apiListener,
			int requestCode, Class<ModifyPhotoEntity> cls) {

		// Converts the bitmap to bytes before sending anything. The bytes are then wrapped in a
		// stream so AjaxParams sends them as a file part of a multipart upload.
		byte[] headImg = PromptManager.bitmap2Bytes(bitmap);

		String url = "http://distribution-service.example/appservice/distributioninterface/uploadheadimg";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", unique_key);
		params.put("attach", new ByteArrayInputStream(headImg));
		
		httpRequest(url, params, apiListener, requestCode, cls);
	}

	/**
	 * 获取广告信息
	 * @param apiListener
	 * @param requestCode
	 * @param cls
	 */
	public static void getShopAD(ApiListener apiListener, int requestCode, Class<ADEntity> cls) {

		String url = "http://distribution-service.example/appservice/distributioninterface/getad";

		AjaxParams params = new AjaxParams();

		httpRequest(url, params, apiListener, requestCode, cls);
	}
	
	/**
	 * 获取当前用户授权信息
	 * @param uniqueKey
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 */
	public static void getUserAuthInfo(String uniqueKey, int requestCode, Class<CommonEntity> cls,
			ApiListener<CommonEntity> apiListener) {
		// This method and the ones after it take the listener last and with a type argument,
		// unlike the methods above.
		String url = "http://distribution-service.example/appservice/distributioninterface/getauth";
		
		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);
		
		httpRequest(url, params, apiListener, requestCode, cls);
	}
	
	/**
	 * 获取当前用户店铺信息
	 * @param uniqueKey
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 */
	public static void getShopInfo(String uniqueKey, int requestCode, Class<ShopEntity> cls, 
			ApiListener<ShopEntity> apiListener) {
		String url = "http://distribution-service.example/appservice/distributioninterface/getstoreinfo";

		AjaxParams params = new AjaxParams();
		params.put("unique_key", uniqueKey);

		httpRequest(url, params, apiListener, requestCode, cls);
	}
	
	/**
	 * 融云登陆
	 * @param email
	 * @param password
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 */
	public static void rongLogin(String email, String password, 
		int requestCode, Class<RongLoginTokenEntity> cls, ApiListener<RongLoginTokenEntity> apiListener) {
		
		// The only request that goes to a different host. It sends an email and password and
		// expects a token entity back.
		String url = "http://webim.demo.rong.io/email_login_token";
		
		AjaxParams params = new AjaxParams();
		params.put("email", email);
		params.put("password", password);
		
		httpRequest(url, params, apiListener, requestCode, cls);
	}
	
	public static void getRongUserInfo(String userid, int requestCode, Class<RongUserInfo> cls, ApiListener<RongUserInfo> apiListener) {
		// Looks up a single user by id, and the reply is parsed into RongUserInfo.
		String url = "http://distribution-service.example/appservice/distributioninterface/Userinfo";
		
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		
		httpRequest(url, params, apiListener, requestCode, cls);
	}
	
	/**
	 * 获取首页静态数据
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 * @param saveName
	 */
	public static void getHomePageInfo(final int requestCode, final Class<HomePageEntity> cls, 
			final ApiListener<HomePageEntity> apiListener, final String saveName) {
		String url = "http://distribution-service.example/appservice/distributioninterface/indexapp";

		AjaxParams params = new AjaxParams();

		// Passing saveName makes httpRequest store the raw reply under that preferences key, so
		// the last reply is kept.
		httpRequest(url, params, apiListener, requestCode, cls, saveName);
	}
	
	/**
	 * 获取首页分类数据 
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 * @param saveName
	 */
	public static void getHomeCateInfo(final int requestCode, final Class<HomeCateEntity> cls, 
			final ApiListener<HomeCateEntity> apiListener, final String saveName) {
		String url = "http://distribution-service.example/appservice/distributioninterface/category";

		AjaxParams params = new AjaxParams();

		// Uses the same caching path as getHomePageInfo, under the caller's own saveName.
		httpRequest(url, params, apiListener, requestCode, cls, saveName);
	}
	
	/**
	 * 搜索进货商品列表
	 * @param requestCode
	 * @param cls
	 * @param apiListener
	 * @param page
	 * @param keyword
	 * @param cateId
	 * @param order
	 * @param saleOrder
	 * @param priceOrder
	 * @param saveName
	 */
	public static synchronized void getPurchaseInfo(final int requestCode, final Class<PurchaseListEntity> cls, 
			final ApiListener<PurchaseListEntity> apiListener, String page, 
			String keyword, String cateId, String order, String saleOrder, String priceOrder, String saveName) {
		// Synchronized on the API class, so two searches never build their forms at the same time,
		// although the post itself still returns before the reply arrives.
		String url = "http://distribution-service.example/appservice/distributioninterface/search?";

		AjaxParams params = new AjaxParams();
		// Blank or null filters are left out, not sent empty. For example, a call with only a
		// keyword sends keyword and userid and nothing else.
		if (!TextUtils.isEmpty(page))
			params.put("page", page);
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		if (!TextUtils.isEmpty(cateId)){
			// Any category id is always accompanied by type=1.
			params.put("cate_id", cateId);
			params.put("type", "1");
		}
		if (!TextUtils.isEmpty(order))
			params.put("order", order);
		if (!TextUtils.isEmpty(saleOrder))
			params.put("type_s", saleOrder);
		if (!TextUtils.isEmpty(priceOrder))
			params.put("type_p", priceOrder);
		
		// Both a stored user id and the logged-in flag are required. Otherwise userid is sent as
		// "-1", so every search carries the field.
		String userid = LoginUtils.getInstance().getUserId();
		boolean isLogined = SharedPeferencesUtils.getBoolean(AppApplication.getContext(), ActionIntent.IS_LOGINED, false);
		if (!TextUtils.isEmpty(userid) && isLogined) {
			params.put("userid", userid);
		} else {
			params.put("userid", "-1");
		}
		
		httpRequest(url, params, apiListener, requestCode, cls, saveName);
	}

	private static <T> void httpRequest(String url, AjaxParams params, ApiListener<T> apiListener,
			int requestCode, Class<T> cls) {
		// Overload for calls that do not cache their reply.
		httpRequest(url, params, apiListener, requestCode, cls, null);
	}

	private static <T> void httpRequest(String url, AjaxParams params, final ApiListener<T> apiListener,
			final int requestCode, final Class<T> cls, final String saveName) {
		
		// An offline call toasts and reports onApiFail before the caller's method returns, and no
		// request is made.
		if(!PromptManager.isNetworkAvailable(AppApplication.getContext())){
			Toast.makeText(AppApplication.getContext(), R.string.check_network, 
					Toast.LENGTH_SHORT).show();
			if(apiListener != null)
				apiListener.onApiFail(requestCode);
			return;
		}
		
		// A new client is created for each request, so no client state is shared between calls.
		FinalHttp fhs = new FinalHttp();
		fhs.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String json) {
				
				// The raw body is saved before parsing, so a reply that Gson then rejects still
				// replaces the cached copy.
				if (!TextUtils.isEmpty(saveName)) {
					SharedPeferencesUtils.saveString(AppApplication.getContext(), saveName, json);
				}
				
				try {
					Gson gson = new Gson();
					// Gson maps JSON fields onto cls, and a malformed body throws into the catch
					// below. An empty body makes fromJson return null, which is passed to
					// onApiSuccess as it is.
					T t = gson.fromJson(json, cls);
					if (apiListener != null)
						apiListener.onApiSuccess(requestCode, t);
				} catch (Exception e) {
					e.printStackTrace();
					// Because onApiSuccess runs inside the try, an exception thrown by the
					// listener itself also reaches here. onApiFail then follows a success that was
					// already delivered.
					if (apiListener != null)
						apiListener.onApiFail(requestCode);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// errorNo and strMsg are dropped, and only requestCode reaches the listener.
				if (apiListener != null)
					apiListener.onApiFail(requestCode);
			}

			@Override
			public void onLoading(long count, long current) {
				// Progress is not forwarded to the listener.
				super.onLoading(count, current);
			}
		});
	}

	/**
	 * For each call with a listener one of these runs. Both run only when onApiSuccess itself
	 * throws.
	 */
	public interface ApiListener<T> {
		public void onApiSuccess(int requestCode, T t);

		public void onApiFail(int requestCode);
	}
}
