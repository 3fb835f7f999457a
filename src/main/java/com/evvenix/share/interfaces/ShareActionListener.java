package com.evvenix.share.interfaces;

import com.evvenix.model.ShareContent;

/**
 * A screen that shares: it supplies the content for a platform and hears how sharing went.
 */
public interface ShareActionListener {

    ShareContent getShareContent(ShareEnum.PlatformType platformType);

    void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType);
}
