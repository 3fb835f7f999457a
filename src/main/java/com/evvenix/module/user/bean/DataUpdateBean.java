/*
 * Response describing a data package update. DataUpdate carries the allStatus and needUpdate
 * strings plus one DataBean for the package: its id, pkgName, apiName, version, push settings,
 * ossUrl, intro, update time and the forceUpdate and isUpdateApp flags. Every value is a plain
 * string with no parsing or defaults, so comparing versions and reading flags is left to callers,
 * and each field is null until set.
 */
package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

public class DataUpdateBean extends BaseBean {

    private DataUpdate data;

    public DataUpdate getData() {
        return data;
    }

    public void setData(DataUpdate data) {
        this.data = data;
    }

    /**
     * Nested in DataUpdateBean; dataPkg stays null until set, so callers check it before reading
     * package details.
     */
    public static class DataUpdate {
        /**
         * Statuses are kept as text, so callers compare strings instead of testing booleans or
         * numbers.
         */
        private String allStatus;
        private String needUpdate;
        private DataBean dataPkg;

        public String getAllStatus() {
            return allStatus;
        }

        public void setAllStatus(String allStatus) {
            this.allStatus = allStatus;
        }

        public String getNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(String needUpdate) {
            this.needUpdate = needUpdate;
        }

        public DataBean getDataPkg() {
            return dataPkg;
        }

        public void setDataPkg(DataBean dataPkg) {
            this.dataPkg = dataPkg;
        }
    }

    /**
     * Declared beside DataUpdate, not inside it, and referenced from DataUpdate through dataPkg.
     */
    public static class DataBean {
        private String id;
        private String pkgName;
        private String apiName;
        private String version;
        private String pushWay;
        private String pushStatus;
        private String ossUrl;
        private String intro;
        private String updateTime;
        /**
         * Update flags are strings, not booleans, so their values must be compared as text.
         */
        private String forceUpdate;
        private String isUpdateApp;
        private String isUpdateAppMinVersion;

        public String getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(String forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getIsUpdateApp() {
            return isUpdateApp;
        }

        public void setIsUpdateApp(String isUpdateApp) {
            this.isUpdateApp = isUpdateApp;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPushWay() {
            return pushWay;
        }

        public void setPushWay(String pushWay) {
            this.pushWay = pushWay;
        }

        public String getPushStatus() {
            return pushStatus;
        }

        public void setPushStatus(String pushStatus) {
            this.pushStatus = pushStatus;
        }

        public String getOssUrl() {
            return ossUrl;
        }

        public void setOssUrl(String ossUrl) {
            this.ossUrl = ossUrl;
        }

        public String getApiName() {
            return apiName;
        }

        public void setApiName(String apiName) {
            this.apiName = apiName;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
