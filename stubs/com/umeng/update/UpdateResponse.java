/*
 * Stand-in for the Umeng update SDK's answer to an update check (com.umeng.update.UpdateResponse).
 * The app only hands it on to UmengUpdateAgent.showUpdateDialog, so it carries nothing here.
 */
package com.umeng.update;

public class UpdateResponse {
}
