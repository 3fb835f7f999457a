/*
 * Wraps the server calls behind third-party sign-in: the direct login, saving a third-party token,
 * and the flow that checks for an existing binding, requests and verifies a code, checks a
 * nickname, and registers or logs in with third-party details. Each method writes its call name
 * into the caller's map as "api", sends it through GameApiClient and reports start, parsed bean or
 * error to the listener held by BaseDao, tagged with the caller's requestCode so one listener can
 * serve many calls. login is sent under "LoginActivity" and every other method under
 * "save_token_tag", so cancelling one tag leaves the other group running.
 */
package com.evvenix.module.user.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.bean.UserBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.StringBean;
import com.evvenix.module.user.bean.ThirdLoginBean;
import com.evvenix.module.user.bean.ThirdLoginEggBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class ThirdLoginDao extends BaseDao {

    /**
     * Used only as the Log tag; the parameter of the same name in cancelNetworkRequest hides it,
     * so the tag passed there is the one that gets cancelled.
     */
    private String tag = "ThirdLoginDao";

    private Context mContext;

    public ThirdLoginDao(Context context) {
        this.mContext = context;
    }

    /**
     * Cancels pending requests sent with the given tag; pass "save_token_tag" for the binding and
     * registration calls or "LoginActivity" for login.
     */
    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * 第三方登录
     */
    public void login(final int requestCode, Map<String, String> params) {
        // Writes into the caller's map and overwrites any earlier "api" value, so a reused map
        // does not keep its old call name.
        params.put("api", "user.thirdpartylogin");
        GameApiClient.request(params, "LoginActivity", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                // the response carries the user's token, so only its arrival is logged
                Log.i(tag, "response received");
                if (!TextUtils.isEmpty(s)) {
                    UserBean bean = parseJsonObject(s, UserBean.class);
                    // The reply is tried as three types in turn: a UserBean is delivered only when
                    // its data carries both a user_id and a token; otherwise a ThirdLoginBean, and
                    // if that cannot be parsed, a StringBean. For example, a reply whose data
                    // holds a user_id but an empty token falls through to ThirdLoginBean, so the
                    // listener must check which type it received.
                    if (bean == null || bean.getData() == null || TextUtils.isEmpty(bean.getData().getUser_id())
                            || TextUtils.isEmpty(bean.getData().getToken())) {
                        // The same string is parsed again as a ThirdLoginBean, and a non-null
                        // result is delivered even if its fields are empty.
                        ThirdLoginBean bean2 = parseJsonObject(s, ThirdLoginBean.class);
                        if (bean2 != null) {
                            mIRequestStatusListener.onSuccess(requestCode, bean2);
                        } else {
                            StringBean bean3 = parseJsonObject(s, StringBean.class);
                            mIRequestStatusListener.onSuccess(requestCode, bean3);
                        }
                    } else {
                        mIRequestStatusListener.onSuccess(requestCode, bean);
                    }
                } else {
                    // An empty or null body still ends in onSuccess, with null as the result.
                    mIRequestStatusListener.onSuccess(requestCode, null);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }

        });
    }

    /**
     * 第三方帐号登录 保存第三方绑定信息接口
     */
    public void saveBindInfo(final int requestCode, Map<String, String> params) {
    	params.put("api", "user.savethirdpartytoken");
        // Sent under "save_token_tag" and without the "v2" argument that the later binding calls
        // pass.
        GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				// Every callback in this method checks the listener for null first, so with no
				// listener attached the call finishes silently instead of throwing.
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				// The reply says whether the server took the binding; an empty one arrives as null.
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onSuccess(requestCode, parseJsonObject(json, BooleanBean.class));
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		});
    }
    
    /**
     * 检查该帐号是否已经绑定第三方帐号信息了
     */
    public void isThirdLoginOk(final int requestCode, Map<String, String> params) {
    	// Passes "v2" as the trailing string argument, as every method below does; the reply is
    	// read as a BooleanBean.
    	params.put("api", "user.existthirdpartinfo4login");
        GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "isThirdLoginOk response:" + json);
				BooleanBean bean = parseJsonObject(json, BooleanBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 用户直接第三方登录接口
     */
    public void userThirdLogin(final int requestCode, Map<String, String> params) {
    	params.put("api", "user.loginwiththirdpartinfo");
        // Parses the reply as a UserBean without the user_id and token check that login applies.
        GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "userThirdLogin response received");
				UserBean bean = parseJsonObject(json, UserBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 通过第三方帐号登录先获取验证码接口
     */
    public void getThirdLoginVerifyCode(final int requestCode, Map<String, String> params) {
    	// This is the only reply here parsed as ThirdLoginEggBean.
    	params.put("api", "user.applyverifycode4thirdpartinfo");
        GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "getThirdLoginVerifyCode response:" + json);
				ThirdLoginEggBean bean = parseJsonObject(json, ThirdLoginEggBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 通过第三方绑定接口验证验证码的正确性
     */
    public void verifyThirdLoginCode(final int requestCode, Map<String, String> params) {
    	// The reply is read as a BooleanBean; as with the other boolean checks, only the caller's
    	// requestCode tells the listener which step answered.
    	params.put("api", "user.verifycode4thirdpartinfo");
        GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "verifyThirdLoginCode response:" + json);
				BooleanBean bean = parseJsonObject(json, BooleanBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 注册第三方帐号信息接口
     */
    public void registThirdLoginInfo(final int requestCode, Map<String, String> params) {
    	// Registers the third-party details and reports the outcome as a BooleanBean, unlike
    	// useThirdInfoRegist below, which returns a UserBean.
    	params.put("api", "user.registthirdpartinfo");
    	GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "registThirdLoginInfo response:" + json);
				BooleanBean bean = parseJsonObject(json, BooleanBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 验证第三方帐号昵称是否可用 接口
     */
    public void nickNmaeThirdLogin(final int requestCode, Map<String, String> params) {
    	// Reports the nickname check as a BooleanBean under the caller's requestCode.
    	params.put("api", "user.checknicknameenable");
    	GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "nickNmaeThirdLogin response:" + json);
				BooleanBean bean = parseJsonObject(json, BooleanBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
    
    /**
     * 通过第三方信息注册帐号接口
     */
    public void useThirdInfoRegist(final int requestCode, Map<String, String> params) {
    	// Like userThirdLogin, this parses the reply as a UserBean rather than a BooleanBean.
    	params.put("api", "user.registwiththirdpartinfo");
    	GameApiClient.request(params, "save_token_tag", new Response.Listener() {
			
			@Override
			public void onStart() {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onStart(requestCode);
				}
			}
			
			@Override
			public void onResponse(Object response) {
				String json = (String) response;
				Log.i(tag, "useThirdInfoRgist response received");
				UserBean bean = parseJsonObject(json, UserBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIRequestStatusListener != null) {
					mIRequestStatusListener.onError(error, requestCode);
				}
			}
		}, new String[]{"v2"});
    }
}
