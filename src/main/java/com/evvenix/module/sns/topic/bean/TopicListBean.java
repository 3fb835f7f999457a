/*
 * Wraps a list of topic beans as a ListBean page and makes it Parcelable by writing that list as a
 * typed list. Each element goes through TopicBean's own parcel methods. Size and item lookups read
 * the data field directly, and getItemList hands back that same list.
 */
package com.evvenix.module.sns.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

public class TopicListBean extends ListBean<TopicBean, TopicListBean> implements Parcelable {
    private ArrayList<TopicBean> data = new ArrayList<TopicBean>();

    public ArrayList<TopicBean> getData() {
        return data;
    }

    public void setData(ArrayList<TopicBean> data) {
        this.data = data;
    }

    @Override
    public void addNewData(TopicListBean topicListBean) {
    }

    @Override
    public void addOldData(TopicListBean topicListBean) {
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public TopicBean getItem(int position) {

        // An empty list gives null rather than an index error; on a non-empty list an out-of-range
        // position still throws IndexOutOfBoundsException from ArrayList.
        return data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public List<TopicBean> getItemList() {
        return data;
    }

    public static final Creator<TopicListBean> CREATOR = new Creator<TopicListBean>() {

        @Override
        public TopicListBean createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public TopicListBean[] newArray(int size) {
            return createTopicListArray(size);
        }

        public TopicListBean readFromParcel(Parcel source) {
            TopicListBean bean = new TopicListBean();
            bean.data = new ArrayList<TopicBean>();
            // Fills the new list through TopicBean.CREATOR to match writeTypedList, so each
            // element comes back with only its title.
            source.readTypedList(bean.data, TopicBean.CREATOR);
            return bean;
        }

        public TopicListBean[] createTopicListArray(int size) {
            return new TopicListBean[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }
}
