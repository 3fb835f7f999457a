package com.evvenix.share.interfaces;

import com.evvenix.model.ThirdLoginModel;

/**
 * A screen that signs in (or binds an account) through a third-party platform. model is set only
 * with COMPLETE.
 */
public interface ThirdLoginListener {

    void onThirdLoginResult(ShareEnum.PlatformType platformType, ShareEnum.ActionType actionType, ThirdLoginModel model);
}
