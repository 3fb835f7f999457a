/*
 * Lets the user fill in and submit their game binding details as a form. The form's fields come
 * from a locally stored GameBindBean template. Each field becomes a row in the required or
 * optional container, keeps its field definition as the row's tag, and opens either a text input
 * dialog or a selection dialog when clicked. Previously bound values are then requested through
 * GameBindDao (what 100) and written into the rows from the first returned record. Submitting
 * validates the required rows, collects every row into params[...] entries and posts them (what
 * 101), while any edit sets bindChanged, which makes back navigation ask for confirmation.
 */
package com.evvenix.module.user.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.module.user.R;
import com.evvenix.module.user.data.GameBindLocalStore;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.GameBindBean;
import com.evvenix.module.user.bean.GameBindInfoBean;
import com.evvenix.module.user.dao.GameBindDao;
import com.evvenix.module.user.templet.GameBindTempletDialog;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogButtonListener;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.InputDialogFragment;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 编辑游戏绑定界面
 */
public class GameBindActivity extends BaseActivity implements ResponseListener, DialogButtonListener, DialogCallback {

    private LinearLayout requiredLayout;

    private LinearLayout optionalLayout;

    private GameBindDao dao;

    public static final String REQUEST_TAG = "GameBindActivity";
    private String requestTag = REQUEST_TAG;

    private GameBindBean bindBean;

    /**
     * Set once any dialog changes a field value and never reset, so editing a field back to its
     * old value still counts as a change.
     */
    private boolean bindChanged;

    /**
     * Value cell of the row whose text input dialog is open; its tag is replaced with the row's
     * field definition so onInputConfirmed can read the validation rules.
     */
    private TextView currentInputView;

    private String inputValue;

    /**
     * Value a selection row held when its dialog opened: the cell's tag (the raw value) if set,
     * otherwise its displayed text.
     */
    private String selectedValue;

    /**
     * Text of a text-input row when its dialog opened, compared with the confirmed input to detect
     * a change.
     */
    private String originalValue;

    private LoadingDialog loadingDialog;

    /**
     * Records returned by the bound-data request; only element 0 is read, both to fill the rows
     * and to supply params[key] on submit.
     */
    private JSONArray boundData;

    /**
     * Field definitions whose inputrequired equals this flag, ignoring case, go in the required
     * container and must be non-empty before a submit.
     */
    public static final String INPUT_REQUIRED_FLAG = "1";

    /**
     * Selection templates that get a selection dialog; a list field naming any other template gets
     * no click handler.
     */
    public static final String TEMPLATE_TWO_STAGE_LIST = "TwoStageList";

    public static final String TEMPLATE_SIMPLE_GRID = "SimpleGrid";

    public static final String TEMPLATE_IMAGE_GRID = "ImageGrid";

    /**
     * Input types: "1" opens the text dialog and "2" the selection dialog; any other value leaves
     * the row not clickable.
     */
    public static final String INPUT_TYPE_TEXT = "1";

    public static final String INPUT_TYPE_LIST = "2";

    public static final String KEY_ID = "id";

    /**
     * Request codes that route dialog results: REQUEST_INPUT goes to onInputConfirmed and
     * REQUEST_EXIT_CONFIRM to the exit dialog's buttons.
     */
    public static final int REQUEST_INPUT = 1;

    public static final int REQUEST_EXIT_CONFIRM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_bind);
        initViews();
        loadGameBindInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.actionbar_menu_bind_game_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            MobclickAgent.onEvent(this, "user_gamebind_cancel");
            // With no unsaved change the screen closes with RESULT_OK right away; otherwise the
            // save-or-exit dialog decides, and its exit button finishes the same way.
            if (bindChanged) {
                showConfirmDialog("", getString(R.string.game_bind_text1), REQUEST_EXIT_CONFIRM);
            } else {
                setResult(Activity.RESULT_OK);
                ActivityLauncher.finishActivity(GameBindActivity.this);
            }
            return true;
        } else if (id == R.id.menu_bind) {
            MobclickAgent.onEvent(this, "user_gamebind_bind");
            // Submission is attempted only when every required row shows a value.
            if (validateRequiredFields()) {
                submitBind();
            } else {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_text2));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back follows the same rule as the toolbar arrow and consumes the key, so the
        // default finish does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bindChanged) {
                showConfirmDialog("", getString(R.string.game_bind_text1), REQUEST_EXIT_CONFIRM);
            } else {
                setResult(Activity.RESULT_OK);
                ActivityLauncher.finishActivity(GameBindActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Show confirm dialog.
     *
     * @param title       the title
     * @param message     the message
     * @param requestCode the request code
     */
    public void showConfirmDialog(String title, CharSequence message, int requestCode) {
        SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(R.string.positive_save)
                .setNegativeButtonText(R.string.negative_exit)
                .setRequestCode(requestCode)
                .show();
    }

    /**
     * Nothing is built or requested when the stored template is missing or has no fields, which
     * leaves both containers empty. Otherwise rows are built first so the later response has rows
     * to fill. The local flag passed to the request is true exactly when no network is available.
     */
    private void loadGameBindInfo() {
        dao = new GameBindDao();
        dao.setListener(this);
        bindBean = GameBindLocalStore.getGameBindBean();
        if (bindBean != null && bindBean.getData() != null && bindBean.getData().size() > 0) {
            buildFieldViews();
            if (NetworkUtil.isNetworkAvailable(this)) {
                requestBindInfo(false);
            } else {
                requestBindInfo(true);
            }
        }
    }

    /**
     * Inflates one row per field definition in template order, choosing the layout and container
     * by the required flag. It then attaches the click handler that matches the field's input
     * type.
     */
    private void buildFieldViews() {
        if (bindBean != null && bindBean.getData() != null && bindBean.getData().size() > 0) {
            View view = null;
            for (GameBindBean.GameBindData data : bindBean.getData()) {
                if (INPUT_REQUIRED_FLAG.equalsIgnoreCase(data.getInputrequired())) {
                    view = LayoutInflater.from(this).inflate(R.layout.gamebind_layout_item, null);
                    addFieldView(requiredLayout, view, data);
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.gamebind_layout_item_option, null);
                    addFieldView(optionalLayout, view, data);
                }
                bindFieldClick(view, data);
            }
        }
    }

    private void addFieldView(ViewGroup v, View child, GameBindBean.GameBindData data) {
        // The field definition travels with the row as its tag; filling and parameter collection
        // both read it back from there.
        child.setTag(data);
        TextView title = (TextView) child.findViewById(R.id.game_bind_item_left);
        title.setText(data.getName());
        v.addView(child);
    }

    private void fillBoundValues() {
        fillLayoutValues(requiredLayout);
        fillLayoutValues(optionalLayout);
    }

    /**
     * Writes record 0 of boundData into each row. Rows whose sourcekeyfield is id keep the raw
     * bindinputfield value as the cell's tag and show the showfield value; other rows show the
     * bindinputfield value directly. Example: bindinputfield "server", showfield "serverName" and
     * record {server:12, serverName:"East"} give tag 12 and text East. A key missing from the
     * record becomes the text null through the + "" concatenation.
     */
    private void fillLayoutValues(LinearLayout parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            TextView textView = (TextView) child.findViewById(R.id.game_bind_item_right);
            if (KEY_ID.equalsIgnoreCase(((GameBindBean.GameBindData) child.getTag()).getSourcekeyfield())) {
                textView.setTag(((JSONObject) boundData.get(0)).get(((GameBindBean.GameBindData) child.getTag()).getBindinputfield()));
                textView.setText(((JSONObject) boundData.get(0)).get(((GameBindBean.GameBindData) child.getTag()).getShowfield()) + "");
            } else {
                textView.setText(((JSONObject) boundData.get(0)).get(((GameBindBean.GameBindData) child.getTag()).getBindinputfield()) + "");
            }
        }
    }

    /**
     * Returns true only when the required container has rows and none of their value cells is
     * empty; the first empty cell returns false at once. An empty required container also shows a
     * no-content toast, and the caller then shows its own fill-in toast.
     */
    private boolean validateRequiredFields() {
        boolean inputFlag = false;
        if (requiredLayout.getChildCount() > 0) {
            for (int i = 0; i < requiredLayout.getChildCount(); i++) {
                View child = requiredLayout.getChildAt(i);
                TextView textView = (TextView) child.findViewById(R.id.game_bind_item_right);
                if (TextUtils.isEmpty(textView.getText())) {
                    return inputFlag;
                }
            }
            inputFlag = true;
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_nocontent));
        }
        return inputFlag;
    }

    private HashMap<String, String> collectBindParams(HashMap<String, String> map) {
        collectLayoutParams(map, requiredLayout);
        collectLayoutParams(map, optionalLayout);
        return map;
    }

    /**
     * Adds one params[bindinputfield] entry per row, taken from the cell's tag for id-sourced rows
     * and from its text otherwise. Rows sharing a bindinputfield overwrite each other, with
     * optional rows written after required ones. Example: an id-sourced server row with tag 12
     * gives params[server]=12.
     */
    private void collectLayoutParams(HashMap<String, String> map, LinearLayout parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            TextView textView = (TextView) child.findViewById(R.id.game_bind_item_right);
            GameBindBean.GameBindData data = (GameBindBean.GameBindData) child.getTag();
            String bindField = data.getBindinputfield();
            if (KEY_ID.equalsIgnoreCase(data.getSourcekeyfield())) {
                // 如果"key"是由id选择生成，则直接获取id值
                map.put("params[" + bindField + "]", textView.getTag() + "");
            } else {
                // 通过输入获取的直接使用绑定字段即可
                map.put("params[" + bindField + "]", textView.getText().toString());
            }
            // Rewritten on every iteration with the same value: "0" when no record was loaded,
            // otherwise the id of record 0. It is present only if the container has at least one
            // row.
            map.put("params[key]", boundData == null || boundData.isEmpty() || boundData.size() <= 0 ? "0"
                    : ((JSONObject) boundData.get(0)).getString(KEY_ID));
        }
    }

    /**
     * Reuses a single dialog; the cancel listener is reattached on each show so that cancelling it
     * aborts the pending request by tag.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(getString(R.string.game_binding));
        loadingDialog.setOnCancelListener(cancelListener);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Cancelling the loading dialog cancels every dao request filed under this screen's tag.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            dao.cancelRequest(requestTag);
        }
    };

    /**
     * All three template branches install the same listener; the template check only decides
     * whether a list field is clickable at all.
     */
    private void bindFieldClick(View v, GameBindBean.GameBindData data) {
        if (INPUT_TYPE_LIST.equalsIgnoreCase(data.getInputtype())) {
            if (TEMPLATE_TWO_STAGE_LIST.equalsIgnoreCase(data.getGototemplate())) {
                v.setOnClickListener(new SelectFieldClickListener(data));
            } else if (TEMPLATE_SIMPLE_GRID.equalsIgnoreCase(data.getGototemplate())) {
                v.setOnClickListener(new SelectFieldClickListener(data));
            } else if (TEMPLATE_IMAGE_GRID.equalsIgnoreCase(data.getGototemplate())) {
                v.setOnClickListener(new SelectFieldClickListener(data));
            }
        } else if (INPUT_TYPE_TEXT.equalsIgnoreCase(data.getInputtype())) {
            v.setOnClickListener(new InputFieldClickListener(data));
        }
    }

    class SelectFieldClickListener implements View.OnClickListener {

        private GameBindBean.GameBindData data;

        public SelectFieldClickListener(GameBindBean.GameBindData data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The selection dialog receives the field definition and the current value, and
            // reports back key, value and name through the callback.
            final GameBindTempletDialog dialog = new GameBindTempletDialog(GameBindActivity.this);
            final TextView textView = (TextView) view.findViewById(R.id.game_bind_item_right);
            // The tag holds the raw value for id-sourced rows filled from bound data or for
            // earlier selections; a row showing only text falls back to that text.
            if (textView.getTag() != null) {
                selectedValue = textView.getTag() + "";
            } else {
                selectedValue = textView.getText().toString();
            }
            dialog.show(data, selectedValue, new GameBindTempletDialog.TempletSelectCallback() {
                @Override
                public void onSelected(String key, String value, String name) {
                    Log.i(requestTag, "bindvalue:" + value);
                    // An empty starting value counts as changed only when a non-empty value was
                    // picked. Otherwise the two values are compared ignoring case. A field left as
                    // it was keeps the change of an earlier field.
                    if (StringUtil.isEmpty(selectedValue)) {
                        if (!StringUtil.isEmpty(value)) {
                            bindChanged = true;
                        }
                    } else if (!selectedValue.equalsIgnoreCase(value)) {
                        bindChanged = true;
                    }
                    // The raw value goes to the tag, which submit uses for id-sourced rows, while
                    // the display name goes to the text.
                    textView.setTag(value);
                    textView.setText(name);
                }
            });
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class InputFieldClickListener implements View.OnClickListener {

        private GameBindBean.GameBindData data;

        public InputFieldClickListener(GameBindBean.GameBindData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Remembering the cell and overwriting its tag with the definition lets
            // onInputConfirmed, which receives only the request code and text, find this row's
            // rules.
            currentInputView = (TextView) v.findViewById(R.id.game_bind_item_right);
            currentInputView.setTag(data);
            showInputDialog(getString(R.string.game_bind_dialogtitle) + data.getName(), currentInputView.getText().toString(), REQUEST_INPUT,
                    data.getInputlen());
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * inputLen must be a decimal integer string, or Integer.parseInt throws before the dialog
     * appears.
     */
    private void showInputDialog(String title, String value, int requestCode, String inputLen) {
        originalValue = value;
        InputDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(title).setInputText(value)
                .setPositiveButtonText(R.string.positive_button).setNegativeButtonText(R.string.negative_button)
                .setInputType(4).setMaxLength(Integer.parseInt(inputLen))
                .setRequestCode(requestCode).show();
    }

    private void requestBindInfo(boolean local) {
        HashMap<String, String> params = new HashMap<String, String>();
        // No parameters are sent; the response arrives in onSuccess under what 100.
        dao.getGameBindData(params, requestTag, 100, local);
    }

    private void submitBind() {
        // Checked before showLoading, so an offline attempt only shows a toast and leaves no
        // dialog open.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_nonetwork));
            return;
        }
        showLoading();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        collectBindParams(paramsMap);
        // The response is handled in onSuccess under what 101.
        dao.bindGameData(paramsMap, requestTag, 101);
    }

    private void initViews() {
        setActionBar();
        setTitle(getString(R.string.game_bind_tilte));
        requiredLayout = (LinearLayout) findViewById(R.id.gamebind_linerlayout_required);
        optionalLayout = (LinearLayout) findViewById(R.id.gamebind_linerlayout_optional);
    }

    @Override
    public void onSuccess(int what, BaseBean obj) {
        // The loading dialog is dismissed for both request codes, although only a submit shows it.
        hideLoading();
        switch (what) {
            case 100:
                GameBindInfoBean info = (GameBindInfoBean) obj;
                if (info != null && info.getData() != null) {
                    boundData = info.getData();
                    // An empty record list leaves the rows as built, with empty value cells.
                    if (!boundData.isEmpty()) {
                        fillBoundValues();
                    }
                }
                break;
            case 101:
                BooleanBean result = (BooleanBean) obj;
                // Only a true result closes the screen with RESULT_OK; a false or null body keeps
                // the form open for another try.
                if (result != null && result.isData()) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_ok));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_failed));
                }
                break;
        }
    }

    @Override
    public void onStart(int what) {
        Log.i(requestTag, "onStart:" + what);
    }

    @Override
    public void onError(VolleyError error, int what) {
        // Errors from either request are handled alike, so a failed bound-data load also shows the
        // bind-failed toast.
        Log.i(requestTag, "onError:" + error);
        hideLoading();
        ToastUtil.showToast(getApplicationContext(), getString(R.string.game_bind_failed));
    }

    @Override
    public void onInputConfirmed(int requestCode, String input) {
        inputValue = input;
        switch (requestCode) {
            case REQUEST_INPUT:
                GameBindBean.GameBindData data = (GameBindBean.GameBindData) currentInputView.getTag();
                Log.i(requestTag, "msg:" + input);
                // String.matches requires the whole input to match inputregex; for example, a
                // pattern of five to ten digits rejects 123 and also rejects an empty string.
                if (!input.matches(data.getInputregex())) {
                    // Required fields that fail the pattern keep their old text and show the
                    // field's tip.
                    if (INPUT_REQUIRED_FLAG.equalsIgnoreCase(data.getInputrequired())) {
                        ToastUtil.showToast(getApplicationContext(), data.getInputtips());
                    } else {
                        // 字段非必需时，如果为空则输入合法，不予提示
                        if (StringUtil.isEmpty(input)) {
                            // This branch changes the text without touching bindChanged, so
                            // clearing an optional field alone does not trigger the exit
                            // confirmation.
                            currentInputView.setText(input);
                        } else {
                            ToastUtil.showToast(getApplicationContext(), data.getInputtips());
                        }
                    }
                } else {
                    // Uses the same change rule as the selection dialog: empty to empty is
                    // unchanged, otherwise the values are compared ignoring case; an unchanged
                    // field keeps the change of an earlier field.
                    if (StringUtil.isEmpty(originalValue)) {
                        if (!StringUtil.isEmpty(inputValue)) {
                            bindChanged = true;
                        }
                    } else if (!originalValue.equalsIgnoreCase(inputValue)) {
                        bindChanged = true;
                    }
                    currentInputView.setText(input);
                }
                break;
        }
    }

    @Override
    public void onInputCancelled(int requestCode, String title) {

    }

    @Override
    public void onInputNeutral(int requestCode, String title) {

    }

    @Override
    public void onPositiveButtonClicked(int what, Params extras) {
    }

    @Override
    public void onNegativeButtonClicked(int what, Params extras) {
        // The negative button, labelled exit, leaves without submitting and returns RESULT_OK,
        // just as an unchanged form does.
        switch (what) {
            case REQUEST_EXIT_CONFIRM:
                setResult(Activity.RESULT_OK);
                ActivityLauncher.finishActivity(GameBindActivity.this);
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int what, Params extras) {

    }
}
