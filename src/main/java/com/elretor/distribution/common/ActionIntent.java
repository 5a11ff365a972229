/*
 * Collects shared string keys and int codes for intent extras, preference entries, request codes
 * and tab positions, so that sender and receiver use the same value.
 */
package com.elretor.distribution.common;

/**
 * Holds only static final fields and is never instantiated.
 */
public class ActionIntent {
	/** 是否登陆*/
	public static final String IS_LOGINED = "isLogined";
	/** 记住密码*/
	public static final String REMEMBER_PWD = "is_remember_password";
	/** 登陆回调*/
	public static final String LOGINED_GOBACK = "logined_goback";
	/** 修改信息页面*/
	public static final String MODIFY_USER_INFO = "modify_user_info";
	/** 修改信息页面返回结果*/
	public static final String MODIFY_USER_INFO_RESULT = "modify_user_info_result";
	/** 修改用户昵称*/
	public final static int MODIFY_USER_INFO_NICK = 21;
	
	/** 收货中订单*/
	public static final int RECEIVE_FX = 0;
	/** 收货中订单key*/
	public static final String RECEIVE = "receive";
	/** 订单详情应该返回到的页面*/
	public static final String WhichPage = "whichpage";
	
	/** 忘记密码*/
	public static final int TYPE_FORGET_PWD = 0;
	/** 修改密码*/
	public static final int TYPE_RESET_PWD = 1;
	/**
	 * Extra key names are matched as exact strings, so renaming a value breaks any reader that
	 * still uses the old one.
	 */
	public static final String TYPE = "type";
	public static final String PHONE = "phone";
	public static final String CODE = "code";
	
	/**
	 * IM is 5 and WEB is 4, neither of which equals any of the fragment indexes 0 to 3 below.
	 */
	public static final int IM = 5;
	/** H5共用Activity*/
	public static final int WEB = 4;
	/**
	 * AppApplication stores a pushed url under this extra when it starts MainActivity or
	 * WebActivity from a notification tap.
	 */
	public static final String ActionUrl = "actionurl";
	
	/** pref保存的key*/
	public static final String STORE_ID = "store_id";
	
	/** 从首页"详情"跳转到产品详情传递的标记*/
	public static final String DETAIL_PAGE = "detail_page";
	/** 从我的订单页点击收货中跳转到物流跟踪*/
	public static final int DETAIL_PAGE_ORDER = 1;
	/** 从我的订单页点击全部订单跳转到物流跟踪*/
	public static final int DETAIL_PAGE_ALL_ORDER = 2;
	
	/** 首页Fragment*/
	public static final int FRAGMENT_HOME = 0;
	/** 订货Fragment*/
	public static final int FRAGMENT_SHOP = 1;
	/** 进货Fragment*/
	public static final int FRAGMENT_PURCHASE = 2;
	/** 我的Fragment*/
	public static final int FRAGMENT_MY = 3;
}
