/*
 * Holds the parsed game-server list. data wraps one PlatServerListBean per platform, and each
 * holds two lists of ServerMasterBean, one per login channel. The platform and channel fields
 * start as empty objects and lists, so a reply that leaves one out reads as no servers rather than
 * null, unless a setter is handed null. ServerMasterBean is also Parcelable so a chosen server can
 * be put in an Intent or Bundle; its writeToParcel and CREATOR must keep the same field order.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The reply of gameserviceinfo.getservicelist: the game servers a player can pick, per platform
 * (android_list, ios_list) and per login channel (qq, wechat).
 */
public class ServerBean extends BaseBean {

    /**
     * Stays null until setData runs, so callers must check it before reaching the platform lists.
     */
    private ServerListBean data;

    public ServerListBean getData() {
        return data;
    }

    public void setData(ServerListBean data) {
        this.data = data;
    }

    public static class ServerListBean extends BaseBean {
        /**
         * Starts empty so a reply missing this platform yields empty channel lists; a setter
         * called with null still replaces it with null.
         */
        private PlatServerListBean android_list = new PlatServerListBean();
        private PlatServerListBean ios_list = new PlatServerListBean();

        public PlatServerListBean getAndroid_list() {
            return android_list;
        }

        public void setAndroid_list(PlatServerListBean android_list) {
            this.android_list = android_list;
        }

        public PlatServerListBean getIos_list() {
            return ios_list;
        }

        public void setIos_list(PlatServerListBean ios_list) {
            this.ios_list = ios_list;
        }

        /**
         * The servers of one platform: those of the QQ channel and those of the WeChat channel.
         */
        public static class PlatServerListBean extends BaseBean {
            /**
             * Both channel lists start empty, so iterating them is fine when the reply omits a
             * channel.
             */
            private ArrayList<ServerMasterBean> qq = new ArrayList<ServerMasterBean>();
            private ArrayList<ServerMasterBean> wechat = new ArrayList<ServerMasterBean>();

            public ArrayList<ServerMasterBean> getQq() {
                return qq;
            }

            public void setQq(ArrayList<ServerMasterBean> qq) {
                this.qq = qq;
            }

            public ArrayList<ServerMasterBean> getWechat() {
                return wechat;
            }

            public void setWechat(ArrayList<ServerMasterBean> wechat) {
                this.wechat = wechat;
            }
        }

        /**
         * One game server: server_name is its name in the game, server_nickname the name shown.
         */
        public static class ServerMasterBean extends BaseBean implements Parcelable {
            private String server_name;
            private String server_nickname;

            public ServerMasterBean() {
            }

            public String getServer_name() {
                return server_name;
            }

            public void setServer_name(String server_name) {
                this.server_name = server_name;
            }

            public String getServer_nickname() {
                return server_nickname;
            }

            public void setServer_nickname(String server_nickname) {
                this.server_nickname = server_nickname;
            }

            /**
             * 0 because the parcel carries only strings and no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written in the order id (kept by BaseBean), server_name, server_nickname;
                // createFromParcel reads them back in the same order, so a new field must be added
                // at the same place in both.
                dest.writeString(getId());
                dest.writeString(server_name);
                dest.writeString(server_nickname);
            }

            public static final Creator<ServerMasterBean> CREATOR = new Creator<ServerMasterBean>() {
                @Override
                public ServerMasterBean createFromParcel(Parcel source) {
                    // The id is restored through setId because that field belongs to BaseBean, not
                    // to this class.
                    ServerMasterBean bean = new ServerMasterBean();
                    bean.setId(source.readString());
                    bean.server_name = source.readString();
                    bean.server_nickname = source.readString();
                    return bean;
                }

                @Override
                public ServerMasterBean[] newArray(int size) {
                    return new ServerMasterBean[size];
                }
            };
        }
    }
}
