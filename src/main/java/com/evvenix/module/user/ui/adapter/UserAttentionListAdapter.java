/*
 * Lists the user's followed entries with a section heading wherever the role type changes, each
 * row showing a logo, name, game and a follow button. Tapping a row opens a secondary page with
 * the entry's user id. Tapping the button first calls AttentionClickListener. If logged in, it
 * then sends a follow or unfollow request through EsportsAttentionDao, and the reply comes back
 * with the position in onAttentionSuccess or onAttentionError. If logged out, it toggles the entry
 * locally and stores it in AttentionDao2. While no AttentionClickListener is set the button does
 * nothing past the network check, and setFocusState redraws the whole list.
 */
package com.evvenix.module.user.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.attention.DisplayOptions;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.PageRouter;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.FocusResultBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class UserAttentionListAdapter extends RecyclerView.Adapter implements EsportsAttentionDao.ItemAttentionListener {
    /**
     * Null until a list is supplied, and getItemCount reports 0 while it is.
     */
    private List<AttentionDataBean> attentionList;
    private Context context;

    /**
     * Must be non-null for the follow button to do anything beyond the network check.
     */
    private AttentionClickListener listener;
    private FocusResultBean focusResult;
    /**
     * Created in both constructors with this adapter as its item listener, so request replies come
     * back into the callbacks below.
     */
    private EsportsAttentionDao attentionDao;

    /**
     * Bundle key under which a row's user id is passed to the page opened on row tap.
     */
    public static final String USER_ID_KEY = "user_id";

    private static final String USER_ATTENTION_TAG = "UserAttention";
    /**
     * Request codes sent with each request and handed back as tag to choose the branch in the
     * callbacks.
     */
    private static final int ATTENTION_ADD_REQUEST = 1007;
    private static final int ATTENTION_REMOVE_REQUEST = 1008;

    public void setListener(AttentionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 角色类型，1：战队，2：赛事，3：选手，4：主播
     */
    public enum RoleType {
        /**
         * The constants hold the heading labels; roleTypeName maps the codes 1 to 4 onto them with
         * an explicit switch, not by ordinal.
         */
        TEAM("战队"),
        COMPETITION("赛事"),
        PLAYER("选手"),
        ANCHOR("主播");

        private final String type;

        RoleType(String s) {
            this.type = s;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * This constructor leaves attentionList null, so nothing shows until setAttentionList is
     * called.
     */
    public UserAttentionListAdapter(Context context, AttentionClickListener listener) {
        this.context = context;
        this.listener = listener;
        attentionDao = new EsportsAttentionDao();
        attentionDao.setItemListner(this);
    }

    /**
     * No click listener is set here, so setListener must be called before the follow button acts.
     */
    public UserAttentionListAdapter(Context context, List<AttentionDataBean> items) {
        this.context = context;
        this.attentionList = items;
        attentionDao = new EsportsAttentionDao();
        attentionDao.setItemListner(this);
    }

    /**
     * A null list is ignored and the current list kept; any other list replaces it and redraws
     * every row.
     */
    public void setAttentionList(List<AttentionDataBean> items) {
        if (items != null) {
            this.attentionList = items;
            notifyDataSetChanged();
        }
    }

    public AttentionViewHolder createAttentionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_attention_item, parent, false);
        return new AttentionViewHolder(view);
    }

    public void bindViewHolder(final AttentionViewHolder holder, final int position) {
        // The first row always shows a heading, and later rows show one only when their role type
        // differs from the row above. For role types 1, 1, 3 the rows show 战队, a divider, then 选手.
        // For 1, 3, 1 three headings appear, so grouping depends on the list order.
        if (position == 0) {
            holder.typeText.setVisibility(View.VISIBLE);
            holder.typeText.setText(roleTypeName(attentionList.get(position).getRole_type()));
            // A row that shows a heading hides its top divider; rows that continue a group show
            // the divider instead.
            holder.topDivider.setVisibility(View.GONE);
        } else {
            if (!attentionList.get(position).getRole_type().equals(attentionList.get(position - 1).getRole_type())) {
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(roleTypeName(attentionList.get(position).getRole_type()));
                holder.topDivider.setVisibility(View.GONE);
            } else {
                holder.typeText.setVisibility(View.GONE);
                holder.topDivider.setVisibility(View.VISIBLE);
            }
        }
        // Only the last row draws the bottom divider.
        if (position == attentionList.size() - 1) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }
        // The logo uses the default display options and the game logo uses the global failed
        // options.
        ImageLoader.getInstance().displayImage(attentionList.get(position).getLogo(), holder.logoImage, DisplayOptions.getDefaultOptions(context));
        ImageLoader.getInstance().displayImage(attentionList.get(position).getGame_logo(), holder.gameLogoImage, AppConfig.FAILED_OPTIONS_GLOBAL);

        holder.nameText.setText(attentionList.get(position).getName());
        holder.gameNameText.setText(attentionList.get(position).getGame_name());

        // is_focus 1 draws the added background; any other value draws the not-added one.
        if (attentionList.get(position).getIs_focus() == 1) {
            holder.clickButton.setBackgroundResource(R.drawable.userattention_added_up);
        } else {
            holder.clickButton.setBackgroundResource(R.drawable.userattention_notadded_up);
        }

        // Listeners are replaced on every bind, so they always use the position from the latest
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MobclickAgent.onEvent(context, "concernList");
                Bundle bundle = new Bundle();
                bundle.putString(USER_ID_KEY, attentionList.get(position).getUser_id());
                // context is cast to Activity here, so the adapter must be given an Activity for
                // row taps to work.
                PageRouter.getInstance().openSecondary((Activity) context, 6, bundle);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        holder.clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Without a network only a toast appears, and the trace is closed before
                // returning.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtil.showToast(context, context.getString(R.string.no_network_tip));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Both the request and the local toggle sit inside this check, so with no listener
                // a tap has no effect on the follow state.
                if (UserAttentionListAdapter.this.listener != null) {
                    // The listener is told before any request is sent or any state changes.
                    listener.onAttentionClick(holder, position);
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        if (attentionDao != null) {
                            // if_focus is 0 to unfollow an item that is followed and 1 to follow
                            // one that is not; the row itself changes only when a reply with code
                            // 200 arrives.
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("params[user_id]", attentionList.get(position).getUser_id());
                            params.put("params[type]", attentionList.get(position).getRole_type());
                            if (attentionList.get(position).getIs_focus() == 1) {
                                params.put("params[if_focus]", "0");
                                attentionDao.sendItemAttentionNew(params, USER_ATTENTION_TAG, ATTENTION_REMOVE_REQUEST, false, position);
                                MobclickAgent.onEvent(context, "cancelConcerns");// 取消关注
                            } else {
                                params.put("params[if_focus]", "1");
                                attentionDao.sendItemAttentionNew(params, USER_ATTENTION_TAG, ATTENTION_ADD_REQUEST, false, position);
                            }
                        }
                    } else {
                        // Logged out, the change applies at once and is kept only in
                        // AttentionDao2; role_type is parsed as an int for notifyMatchStatus.
                        if (attentionList.get(position).getIs_focus() == 1) {
                            MobclickAgent.onEvent(context, "cancelConcerns");// 取消关注
                            setFocusState(position, 0);
                            AttentionDao2.deleteByUserId(attentionList.get(position).getUser_id());
                            Log.e("attention", "delete success:" + attentionList.get(position).toString());
                            MatchStatusManager.getInstance().notifyMatchStatus(Integer.parseInt(attentionList.get(position).getRole_type()), attentionList.get(position).getGame(), attentionList.get(position).getUser_id());
                        } else {
                            setFocusState(position, 1);
                            AttentionDao2.insert(attentionList.get(position));
                            Log.e("attention", "save success :" + attentionList.get(position).toString());
                            MatchStatusManager.getInstance().notifyMatchStatus(Integer.parseInt(attentionList.get(position).getRole_type()), attentionList.get(position).getGame(), attentionList.get(position).getUser_id());
                        }
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Changes only is_focus and redraws every row, which also re-runs the heading and divider
     * logic.
     */
    private void setFocusState(int position, int state) {
        attentionList.get(position).setIs_focus(state);
        notifyDataSetChanged();
    }


    /**
     * Input that does not parse leaves type at 0 after the stack trace is printed. 0 or any code
     * outside 1 to 4 gives an empty heading, while "3", for example, gives 选手.
     */
    private String roleTypeName(String roleType) {
        int type = 0;
        try {
            type = Integer.valueOf(roleType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String typeName = "";
        switch (type) {
            case 1:
                typeName = RoleType.TEAM.getType();
                break;
            case 2:
                typeName = RoleType.COMPETITION.getType();
                break;
            case 3:
                typeName = RoleType.PLAYER.getType();
                break;
            case 4:
                typeName = RoleType.ANCHOR.getType();
                break;
        }
        return typeName;
    }

    @Override
    public int getItemCount() {
        return attentionList == null ? 0 : attentionList.size();
    }

    /***
     * 接口回调方法
     */
    @Override
    public void onAttentionSuccess(int tag, BaseBean baseBean, int position) {
        // Exceptions, such as a reply that is not a FocusResultBean or one with a null code, are
        // printed and dropped, and the row is left unchanged.
        try {
            switch (tag) {
                case ATTENTION_ADD_REQUEST:
                    focusResult = (FocusResultBean) baseBean;
                    // Only code "200" applies the change: state 1, a local insert, then the match
                    // status notice. Any other code toasts and leaves is_focus as it was, since
                    // nothing changed at tap time.
                    if (focusResult != null && focusResult.getCode().equals("200")) {
                        setFocusState(position, 1);
                        AttentionDao2.insert(attentionList.get(position));
                        Log.e("attention", "save success :" + attentionList.get(position).toString());
                        MatchStatusManager.getInstance().notifyMatchStatus(Integer.parseInt(attentionList.get(position).getRole_type()), attentionList.get(position).getGame(), String.valueOf(attentionList.get(position).getUser_id()));
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.attention_failed));
                    }
                    break;
                // Mirror of the add branch, with state 0 and a delete by user id.
                case ATTENTION_REMOVE_REQUEST:
                    focusResult = (FocusResultBean) baseBean;
                    if (focusResult != null && focusResult.getCode().equals("200")) {
                        setFocusState(position, 0);
                        AttentionDao2.deleteByUserId(attentionList.get(position).getUser_id());
                        Log.e("attention", "delete success:" + attentionList.get(position).toString());
                        MatchStatusManager.getInstance().notifyMatchStatus(Integer.parseInt(attentionList.get(position).getRole_type()), attentionList.get(position).getGame(), String.valueOf(attentionList.get(position).getUser_id()));
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.remove_attention_failed));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because this adapter shows no progress while waiting.
     */
    @Override
    public void onAttentionStart(int tag, int position) {
    }

    /**
     * A transport error only toasts; the row was not changed at tap time, so there is nothing to
     * restore.
     */
    @Override
    public void onAttentionError(VolleyError error, int tag, int position) {
        try {
            switch (tag) {
                case ATTENTION_ADD_REQUEST:
                    ToastUtil.showToast(context, context.getString(R.string.attention_failed));
                    break;
                case ATTENTION_REMOVE_REQUEST:
                    ToastUtil.showToast(context, context.getString(R.string.remove_attention_failed));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row views: typeText is the section heading, and topDivider and bottomDivider are switched
     * per position in bindViewHolder.
     */
    public static class AttentionViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout itemLayout;
        public final TextView typeText;
        public final RoundedImageView logoImage;
        public final TextView nameText;
        public final ImageView gameLogoImage;
        public final TextView gameNameText;
        public final ImageView clickButton;
        public final View topDivider;
        public final View bottomDivider;

        public AttentionViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.user_attention_item);
            typeText = (TextView) view.findViewById(R.id.tv_type);
            logoImage = (RoundedImageView) view.findViewById(R.id.img_logo);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            gameLogoImage = (ImageView) view.findViewById(R.id.img_game_logo);
            gameNameText = (TextView) view.findViewById(R.id.tv_game_name);
            clickButton = (ImageView) view.findViewById(R.id.img_click);
            topDivider = view.findViewById(R.id.divider);
            bottomDivider = view.findViewById(R.id.divider_down);
        }
    }

    /**
     * Routes RecyclerView's binding into bindViewHolder; every holder comes from
     * createAttentionViewHolder, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AttentionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAttentionViewHolder(parent, viewType);
    }

    /**
     * Called on a follow-button tap before the adapter sends a request or toggles locally; setting
     * it is what turns the button on.
     */
    public interface AttentionClickListener {
        /**
         * 关注按钮被点击回调方法
         *
         * @param viewHolder ViewHolder对象
         * @param position   位置
         */
        void onAttentionClick(AttentionViewHolder viewHolder, int position);
    }
}
