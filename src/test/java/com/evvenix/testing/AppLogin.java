package com.evvenix.testing;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.dao.LoginDao;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Logs a test account in the way LoginActivity does for a password login: LoginDao sends
 * user.login with the account and the encrypted password, and the user of the reply becomes the
 * UserManager's master user. For tests whose job is not the login itself.
 */
public class AppLogin {

    public static void login(String account, String password) throws Exception {
        final UserBean[] reply = new UserBean[1];
        LoginDao dao = new LoginDao(RuntimeEnvironment.getApplication());
        dao.setListener(new ResponseListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, BaseBean bean) {
                reply[0] = (UserBean) bean;
            }

            @Override
            public void onError(VolleyError error, int requestId) {
                throw new AssertionError("login failed: " + error);
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("params[name]", account);
        params.put("params[pwd]", StringUtil.encryptPassword(password));
        dao.login(100, params);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        AppContext.getInstance().getUserManager().setMasterUser(reply[0].getData());
    }
}
