/*
 * Fetches the options of one choice field of the game binding form from the server and lets the
 * user pick one in AlertDialogs. show records the field, the current value and the callback, opens
 * a loading dialog and sends the request; onSuccess or onError closes the loading dialog. A reply
 * is read as groups of option objects. A TwoStageList field with several groups shows a group
 * dialog that leads to an option dialog; any other case shows all options flattened into one
 * dialog. Picking an option reports its key field, value and display name to the callback.
 */
package com.evvenix.module.user.templet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.bean.GameBindBean;
import com.evvenix.module.user.dao.GameBindDao;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游戏绑定里"选择"类字段的选择框. 选项向服务器取(user.getserverlist, 按字段的模板和提交字段名),
 * 回复的 data 是分组列表: [{"name": 分组名, "list": [选项, ...]}, ...], 选项是 JSON 对象,
 * 以字段的 sourcekeyfield 为值(如 "id"), 以 showfield 为显示名(没有时用 "name").
 * 模板 TwoStageList 先选分组再选选项; SimpleGrid 和 ImageGrid 把所有选项列在一起直接选.
 * 当前值对应的选项会被勾选.
 */
public class GameBindTempletDialog implements ResponseListener {

    /**
     * 选中后回调: key 是值所在的字段(sourcekeyfield), value 是要提交的值, name 是显示给用户的名字
     */
    public interface TempletSelectCallback {
        /**
         * key is the raw sourcekeyfield, so it may be empty when the field has none, even though
         * the value was then read from "id".
         */
        void onSelected(String key, String value, String name);
    }

    /**
     * Compared with the field's gototemplate, ignoring case; it is the only template name the code
     * tells apart.
     */
    public static final String TEMPLATE_TWO_STAGE_LIST = "TwoStageList";
    private static final String REQUEST_TAG = "GameBindTempletDialog";
    /**
     * Request code of the options request; onSuccess ignores replies that carry any other code.
     */
    private static final int REQUEST_OPTIONS = 200;

    private Activity activity;
    private GameBindDao dao;
    private LoadingDialog loadingDialog;

    /**
     * These three are replaced on every show call, so one instance serves one field at a time. If
     * show is called again before the first reply, that reply uses the newer field and callback.
     */
    private GameBindBean.GameBindData field;
    private String selectedValue;
    private TempletSelectCallback callback;

    public GameBindTempletDialog(Activity activity) {
        this.activity = activity;
        // The dao reports back to this object, so onStart, onSuccess and onError below receive the
        // replies to getGameServerData.
        this.dao = new GameBindDao();
        this.dao.setListener(this);
    }

    /**
     * 为字段 data 取选项并显示选择框, selectedValue 是当前的值(可为空)
     */
    public void show(GameBindBean.GameBindData data, String selectedValue, TempletSelectCallback callback) {
        this.field = data;
        this.selectedValue = selectedValue;
        this.callback = callback;
        // The loading dialog is created once and reused by later show calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show("数据加载中,请稍后...");
        HashMap<String, String> params = new HashMap<String, String>();
        // The server picks the options by the field's gototemplate and its bindinputfield.
        params.put("params[template]", data.getGototemplate());
        params.put("params[field]", data.getBindinputfield());
        dao.getGameServerData(params, REQUEST_TAG, REQUEST_OPTIONS, false);
    }

    @Override
    public void onStart(int requestCode) {
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // The loading dialog is closed first, even for a reply that is then ignored because of its
        // code or because the activity is finishing.
        hideLoading();
        if (requestCode != REQUEST_OPTIONS || activity.isFinishing()) {
            return;
        }
        List<JSONObject> groups = readGroups(bean);
        // No groups, or groups that failed to parse, end here with a toast and no dialog.
        if (groups.isEmpty()) {
            ToastUtil.showToast(activity.getApplicationContext(), "没有可选的内容");
            return;
        }
        // Example: a TwoStageList field with groups East and West shows the group list. With only
        // East it goes straight to East's options, titled with the field name.
        if (TEMPLATE_TWO_STAGE_LIST.equalsIgnoreCase(field.getGototemplate()) && groups.size() > 1) {
            showGroups(groups);
        } else {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject group : groups) {
                items.addAll(readItems(group));
            }
            showItems(null, items);
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        hideLoading();
        if (!activity.isFinishing()) {
            ToastUtil.showToast(activity.getApplicationContext(), "加载失败,请稍后再试");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 回复的 data 分组列表; 不认识的回复得到空列表
     */
    private List<JSONObject> readGroups(BaseBean bean) {
        List<JSONObject> groups = new ArrayList<JSONObject>();
        if (bean == null) {
            return groups;
        }
        try {
            // The reply bean is turned back into JSON and its data array is read, so any reply
            // type with a data list of objects is accepted. A cast or parse exception is caught
            // and leaves the list empty.
            JSONObject json = (JSONObject) JSON.toJSON(bean);
            JSONArray data = json.getJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    JSONObject group = data.getJSONObject(i);
                    // Null entries are skipped, so later code can read every group without checks.
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    private List<JSONObject> readItems(JSONObject group) {
        List<JSONObject> items = new ArrayList<JSONObject>();
        // A group without a list gives no options rather than failing.
        JSONArray list = group.getJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    private void showGroups(final List<JSONObject> groups) {
        String[] names = new String[groups.size()];
        // -1 leaves every row unchecked. When several groups hold the selected option, the last of
        // them is checked.
        int checked = -1;
        for (int i = 0; i < groups.size(); i++) {
            names[i] = groups.get(i).getString("name");
            for (JSONObject item : readItems(groups.get(i))) {
                if (isSelected(item)) {
                    checked = i;
                }
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(field.getName())
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The group dialog is closed before the option dialog opens, so cancelling
                        // the options does not return to the groups.
                        dialog.dismiss();
                        JSONObject group = groups.get(which);
                        showItems(group.getString("name"), readItems(group));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showItems(String title, final List<JSONObject> items) {
        String[] names = new String[items.size()];
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            names[i] = nameOf(items.get(i));
            if (isSelected(items.get(i))) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? field.getName() : title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        JSONObject item = items.get(which);
                        if (callback != null) {
                            // The callback gets the raw sourcekeyfield as key, the value read by
                            // valueOf and the same text shown in the list.
                            callback.onSelected(field.getSourcekeyfield(), valueOf(item), nameOf(item));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean isSelected(JSONObject item) {
        // An option matches the current value by its value ignoring case, or by its display name
        // exactly; an empty current value matches nothing. Example: selectedValue "s12" matches
        // {"id":"S12"} when the key field is id.
        return !TextUtils.isEmpty(selectedValue)
                && (selectedValue.equalsIgnoreCase(valueOf(item)) || selectedValue.equals(nameOf(item)));
    }

    private String valueOf(JSONObject item) {
        // Without a sourcekeyfield the value is read from "id"; a missing value becomes the empty
        // string.
        String keyField = TextUtils.isEmpty(field.getSourcekeyfield()) ? "id" : field.getSourcekeyfield();
        String value = item.getString(keyField);
        return value == null ? "" : value;
    }

    private String nameOf(JSONObject item) {
        String name = null;
        // Example: showfield "servername" and the item {"id":"7","name":"Seven"} without
        // servername give "Seven". If "name" is missing too, the value "7" is shown.
        if (!TextUtils.isEmpty(field.getShowfield())) {
            name = item.getString(field.getShowfield());
        }
        if (TextUtils.isEmpty(name)) {
            name = item.getString("name");
        }
        return name == null ? valueOf(item) : name;
    }
}
