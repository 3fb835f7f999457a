/*
 * Shows followable entries as a grid of tiles and lets the user follow or unfollow each one by
 * tapping its icon. bindItemHolder fills a tile and, when a click listener is set, attaches a
 * handler. If logged in, the handler sends a request through EsportsAttentionDao; if logged out,
 * it flips the state at once and writes it to AttentionDao2. The DAO reports back through
 * onAttentionSuccess and onAttentionError with the request code and position it was given. Both
 * callbacks end in setFocusState, whose notifyItemChanged rebinds the tile and hides its spinner.
 * roleType must be set to something other than -1 before a logged-in tap can send anything.
 */
package com.evvenix.module.user.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.attention.widget.draglist.adapter.BaseListAdapter;
import com.evvenix.attention.widget.draglist.helper.ItemActionListener;
import com.evvenix.attention.widget.draglist.helper.MeasuredViewHolder;
import com.evvenix.attention.widget.draglist.helper.ViewHolderListener;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.FocusResultBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;

/**
 * Each AttentionDataBean carries is_focus, where 1 means followed, and an is_update flag that this
 * adapter raises in setFocusState and clears on the next bind.
 */
public class AttentionGridAdapter extends BaseListAdapter<AttentionDataBean> implements EsportsAttentionDao.ItemAttentionListener {
    /**
     * Every constructor ends up creating this DAO with the adapter registered as its item
     * listener, so request replies come back into onAttentionSuccess and onAttentionError.
     */
    private EsportsAttentionDao attentionDao;
    /**
     * Holds the reply last cast in onAttentionSuccess and is only read inside that method.
     */
    private FocusResultBean focusResult;
    /**
     * -1 means unset: while it stays -1 a logged-in tap sends no request and just hides the
     * spinner again. The value is also passed to the change listener and to MatchStatusManager.
     */
    private int roleType = -1;
    private static final String TAG = "AttetionEsportsGridAdapter";
    /**
     * Request codes handed to the DAO and returned as tag, which picks the add or remove branch in
     * the callbacks.
     */
    private static final int ATTENTION_ADD_REQUEST = 1007;
    private static final int ATTENTION_REMOVE_REQUEST = 1008;

    /**
     * Compared with "advice" on every bind, so it must not be set to null.
     */
    private String mode = "";

    private AttentionChangeListener listener;

    public void setListener(AttentionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Told which item changed, either after a server reply with code 200 or right after a local
     * toggle while logged out.
     */
    public interface AttentionChangeListener {
        /**
         * 关注状态改变回调方法
         * @param currentRoleType  角色类型
         * @param changedItem  改变的关注对象
         */
        void onAttentionChanged(int currentRoleType, AttentionDataBean changedItem);
    }

    /**
     * Passes null items and a null listener on to the three-argument constructor; bindItemHolder
     * draws nothing while items is null.
     */
    public AttentionGridAdapter(Context context) {
        this(context, null, null);
    }
    public AttentionGridAdapter(Context context, List<AttentionDataBean> items, AttentionChangeListener listener) {
        super(context, items);
        this.listener = listener;
        attentionDao = new EsportsAttentionDao();
        attentionDao.setItemListner(this);
    }

    /**
     * Hands the holder and click listeners to the base adapter but sets no
     * AttentionChangeListener, so setListener is needed to get change callbacks.
     */
    public AttentionGridAdapter(Context context, ViewHolderListener holderListener, ItemActionListener clickListener, List items) {
        super(context, holderListener, clickListener, items);
        attentionDao = new EsportsAttentionDao();
        attentionDao.setItemListner(this);
    }

    /**
     * A null list is ignored and the current items stay; any other list replaces them and redraws
     * the whole grid.
     */
    public void setAttentionList(List<AttentionDataBean> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * The icon click handler is only attached when this is non-null at bind time, so it has to be
     * set before tiles are bound.
     */
    public void setClickListener(ItemActionListener listener) {
        this.clickListener = listener;
    }


    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.esports_grid_item_layout, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void bindItemHolder(MeasuredViewHolder viewHolder, final int position) {
        // The base binding runs first, then the tile-specific views are filled.
        super.bindItemHolder(viewHolder, position);
        final GridViewHolder holder = (GridViewHolder) viewHolder;
        if(items != null){
            // Names longer than six characters are cut, so an eight-character name shows its first
            // six; empty or null names pass through unchanged.
            String name = items.get(position).getName();
            if(!TextUtils.isEmpty(name) && name.length() > 6){
                name = name.substring(0, 6);
            }
            holder.nameText.setText(name);
            if(mode.equals("advice") && roleType == 1){
                // 如果是显示推荐列表，显示游戏名称,截取6个字
                holder.gameNameText.setVisibility(View.VISIBLE);
                String gamename = items.get(position).getGame_name();
                gamename = !TextUtils.isEmpty(gamename) && gamename.length() > 6 ? gamename.substring(0, 6): gamename;
                holder.gameNameText.setText(gamename);
            }
            // is_focus 1 draws the pressed background with t_7 text; any other value draws the
            // normal background with t_1 text.
            if (items.get(position).getIs_focus() == 1) {
                holder.iconButton.setBackgroundResource(R.drawable.myattention_esports_bg_pressed);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.t_7));
                holder.gameNameText.setTextColor(context.getResources().getColor(R.color.t_7));
            } else {
                holder.iconButton.setBackgroundResource(R.drawable.myattention_esports_bg_normal);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.t_1));
                holder.gameNameText.setTextColor(context.getResources().getColor(R.color.t_1));
            }

            // A rebind triggered by setFocusState lands here, and this is what clears the spinner
            // shown on click.
            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
            // Clears the flag setFocusState raised, so it stays true only until the tile is drawn
            // again.
            if (items.get(position).is_update()) {
                items.get(position).setIs_update(false);
            }

            if (clickListener != null) {
                // The handler captures the bound position; it is sent with the request and
                // returned in the callback to find the item again.
                holder.iconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Without a network only a toast appears and the follow state is left
                        // untouched.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastUtil.showToast(context, context.getString(R.string.network_error_tip));
                            // Every way out of onClick closes the trace opened by
                            // onClickEventEnter.
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }
                        // When a request is sent, the spinner stays until a reply rebinds this row.
                        // The logged-out path rebinds immediately through setFocusState.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                            // Both the DAO and a set roleType are required; otherwise the spinner
                            // is hidden at once because no reply will come to clear it.
                            if (attentionDao != null && roleType != -1) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                // The request carries the item's user id, its role type and the
                                // wanted state: if_focus 0 to unfollow an item that is followed, 1
                                // to follow one that is not.
                                params.put("params[user_id]", items.get(position).getUser_id());
                                params.put("params[type]", items.get(position).getRole_type());
                                if (items.get(position).getIs_focus() == 1) {
                                    params.put("params[if_focus]", "0");
                                    // The item itself is not changed here; the request code lets
                                    // the callback know which way to update it once the reply
                                    // arrives.
                                    attentionDao.sendItemAttentionNew(params, TAG, ATTENTION_REMOVE_REQUEST, false, position);
                                } else {
                                    params.put("params[if_focus]", "1");
                                    attentionDao.sendItemAttentionNew(params, TAG, ATTENTION_ADD_REQUEST, false, position);
                                }
                            } else {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            // Logged out, the toggle applies at once and is kept in AttentionDao2.
                            // setFocusState rebinds the tile, which also hides the spinner just
                            // shown. The listener runs after setFocusState, so it sees the new
                            // is_focus.
                            if (items.get(position).getIs_focus() == 1) {
                                setFocusState(position, 0);
                                AttentionDao2.deleteByUserId(items.get(position).getUser_id());
                                Log.e("attention", "delete success:" + items.get(position).toString());
                                if (listener != null) {
                                    listener.onAttentionChanged(roleType, items.get(position));
                                }
                                MatchStatusManager.getInstance().notifyMatchStatus(roleType, items.get(position).getGame(),String.valueOf(items.get(position).getUser_id()));
                            } else {
                                setFocusState(position, 1);
                                AttentionDao2.insert(items.get(position));
                                Log.e("attention", "save success :" + items.get(position).toString());
                                if (listener != null) {
                                    listener.onAttentionChanged(roleType, items.get(position));
                                }
                                MatchStatusManager.getInstance().notifyMatchStatus(roleType, items.get(position).getGame(),String.valueOf(items.get(position).getUser_id()));
                            }
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    /**
     * Writes the state, raises is_update and rebinds only this position, passing the item as
     * payload; that rebind clears both the spinner and the flag.
     */
    private void setFocusState(int position, int state) {
        items.get(position).setIs_focus(state);
        items.get(position).setIs_update(true);
        notifyItemChanged(position, items.get(position));
    }


    /***
     * 接口回调方法
     */

    @Override
    public void onAttentionSuccess(int tag, BaseBean baseBean, int position) {
        // Any exception while handling the reply is printed and dropped, including a reply that is
        // not a FocusResultBean or a position no longer in items.
        try {
            switch (tag) {
                case ATTENTION_ADD_REQUEST:
                    focusResult = (FocusResultBean) baseBean;
                    // Only a code equal to the string "200" counts as success. Any other code
                    // toasts and sets the state to 0, which is what it was before the add tap, and
                    // the rebind clears the spinner.
                    if (focusResult != null && focusResult.getCode().equals("200")) {
                        if(listener != null){
                            // The listener is called before setFocusState here, so it receives the
                            // item while is_focus still holds the old value.
                            listener.onAttentionChanged(roleType, items.get(position));
                        }
                        setFocusState(position, 1);
                        MatchStatusManager.getInstance().notifyMatchStatus(roleType, items.get(position).getGame(),String.valueOf(items.get(position).getUser_id()));
                        // The followed item is also saved to the local store, next to the server
                        // state.
                        AttentionDao2.insert(items.get(position));
                        Log.e("attention", "save success :" + items.get(position).toString());
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.attention_failed));
                        setFocusState(position, 0);
                    }
                    break;
                // Mirror of the add branch: success sets 0 and deletes by user id, and failure
                // restores 1.
                case ATTENTION_REMOVE_REQUEST:
                    focusResult = (FocusResultBean) baseBean;
                    if (focusResult != null && focusResult.getCode().equals("200")) {
                        if(listener != null){
                            listener.onAttentionChanged(roleType, items.get(position));
                        }
                        setFocusState(position, 0);
                        MatchStatusManager.getInstance().notifyMatchStatus(roleType, items.get(position).getGame(),String.valueOf(items.get(position).getUser_id()));
                        AttentionDao2.deleteByUserId(items.get(position).getUser_id());
                        Log.e("attention", "delete success:" + items.get(position).toString());
                    } else {
                        ToastUtil.showToast(context, context.getString(R.string.remove_attention_failed));
                        setFocusState(position, 1);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty because the click handler has already shown the spinner.
     */
    @Override
    public void onAttentionStart(int tag, int position) {

    }

    /**
     * A transport error restores the state from before the tap, 0 after a failed add and 1 after a
     * failed remove, so the tile rebinds and its spinner goes away; other tags are ignored.
     */
    @Override
    public void onAttentionError(VolleyError error, int tag, int position) {
        try {
            switch (tag) {
                case ATTENTION_ADD_REQUEST:
                    ToastUtil.showToast(context, context.getString(R.string.attention_failed));
                    setFocusState(position, 0);
                    break;
                case ATTENTION_REMOVE_REQUEST:
                    ToastUtil.showToast(context, context.getString(R.string.remove_attention_failed));
                    setFocusState(position, 1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of one tile inflated from esports_grid_item_layout; progressBar is the
     * spinner shown while a request is pending.
     */
    public static class GridViewHolder extends MeasuredViewHolder {
        public final FrameLayout itemLayout;
        public final ImageView iconButton;
        public final TextView nameText;
        public final TextView gameNameText;
        public final ProgressBar progressBar;

        public GridViewHolder(View view) {
            super(view);
            itemLayout = (FrameLayout) view.findViewById(R.id.layout_item);
            iconButton = (ImageView) view.findViewById(R.id.imgbtn_esports_item);
            nameText = (TextView) view.findViewById(R.id.tv_esports_item);
            gameNameText = (TextView) view.findViewById(R.id.tv_esports_item_below);
            progressBar = (ProgressBar) view.findViewById(R.id.item_progressbar);
        }

    }

    /**
     * Both creation paths build the same GridViewHolder, so the base class and RecyclerView work
     * with one holder type.
     */
    @Override
    public MeasuredViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }

    /**
     * Routes RecyclerView's binding into bindItemHolder, so the base binding and the click handler
     * both run.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((MeasuredViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridViewHolder(parent, viewType);
    }
}
