/*
 * Shows the reported author and a preview of the reported content, lets the user pick one of five
 * reasons and add remarks, and posts the report through TopicDao. The intent supplies the target,
 * the type, the game and the preview text. The reason's radio index is kept in pos; submitting
 * without a choice only shows a toast. The request is tagged 109, so onSuccess closes the screen
 * only for that reply, while onError closes it on any failure.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.HashMap;

/**
 * 举报界面
 */
public class ReporterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, ResponseListener {
    private Intent intent;
    private RadioGroup report_radioGroup;
    private String report_name;
    private String report_title;
    private String report_content;
    private String type;
    protected TopicDao mTopicDao;
    private String targetId;
    /**
     * Index 0 to 4 of the chosen radio button, sent as the reason; -1 means nothing has been
     * chosen yet.
     */
    private int pos = -1;
    private TextView content;
    /**
     * Number of pictures in the reported item; -1 when the extra is absent.
     */
    private int imagesize;
    private String mGame;
    private EditText mRemarksText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.global_report));
        setContentView(R.layout.activity_report);
        setActionBar();
        initViews();
    }

    private void initViews() {
        mTopicDao = new TopicDao(this);
        mTopicDao.setListener(this);
        intent = getIntent();
        type = getIntent().getStringExtra("type");
        mGame = intent.getStringExtra("game");
        if (TextUtils.isEmpty(mGame)) {
            // Falls back to "esportsapp" when no game is passed, so params[game] is never empty.
            mGame = "esportsapp";
        }
        targetId = intent.getStringExtra("targetId");
        report_title = intent.getStringExtra("report_title");
        report_content = intent.getStringExtra("report_content");
        if (report_content == null) {
            report_content = "";
        } else {
            // Strips anything that looks like an HTML tag, so "<b>hi</b>" becomes "hi".
            report_content = report_content.replaceAll("<[^>]+>", "");
        }
        report_name = intent.getStringExtra("report_name");
        imagesize = intent.getIntExtra("imagesize", -1);
        report_radioGroup = (RadioGroup) findViewById(R.id.report_radiogroup);
        report_radioGroup.setOnCheckedChangeListener(this);
        content = (TextView) findViewById(R.id.report_nameandcontent);
        mRemarksText = (EditText) findViewById(R.id.report_remarks);
        String contentStr = report_name + "：";
        // Type "3" previews the title, or a fixed "posted an update" text when there is no title;
        // other types preview the stripped content.
        if ("3".equals(type)) {
            contentStr += TextUtils.isEmpty(report_title) ? "" : report_title;
            if (TextUtils.isEmpty(report_title)) {
                contentStr += "发布了一条动态";
            }
        } else {
            contentStr += report_content;
        }
        int color1 = 0;
        int color2 = 0;
        final TypedArray attr = obtainStyledAttributes(null,
                R.styleable.EvvenixTheme);
        color1 = attr.getColor(R.styleable.EvvenixTheme_t_5, getResources().getColor(R.color.t_5));
        color2 = attr.getColor(R.styleable.EvvenixTheme_t_3, getResources().getColor(R.color.t_3));
        attr.recycle(); // 回收
        // Text-free content with pictures gets one picture label per image; for example, imagesize
        // = 2 appends it twice.
        if (imagesize > 0 && StringUtil.isEmpty(report_content)) {
            for (int i = 0; i < imagesize; i++) {
                contentStr += getString(R.string.report_pic);
            }
        }
        Log.i("ReporterActivity", "contentStr:" + contentStr);
        SpannableString contentStrSp = new SpannableString(contentStr);
        // The name and the colon after it take color1, so for the name "abc" the span covers
        // indices 0 to 4; the rest takes color2 only when there is text after the colon.
        contentStrSp.setSpan(new ForegroundColorSpan(color1), 0, report_name.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (contentStr.length() > report_name.length() + 1) {
            contentStrSp.setSpan(new ForegroundColorSpan(color2), report_name.length() + 1, contentStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        content.setText(contentStrSp);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.actionbar_menu_commit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
            return true;
        } else if (id == R.id.menu_commit) {
            if (pos == -1) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.report_empty));
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("params[game]", mGame);
                map.put("params[reason]", pos + "");
                map.put("params[target_id]", targetId);
                map.put("params[type]", type);
                // Empty remarks are still sent, as an empty string, so the parameter is always
                // present.
                if (TextUtils.isEmpty(mRemarksText.getText().toString())) {
                    map.put("params[remarks]", "");
                } else {
                    map.put("params[remarks]", mRemarksText.getText().toString());
                }

                // 109 is the request tag that onSuccess checks.
                mTopicDao.sendReport(map, 109);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the five radio ids in order to reason indices 0 to 4; any other id leaves pos
        // unchanged.
        if (checkedId == R.id.report_id_01) {
            pos = 0;
        } else if (checkedId == R.id.report_id_02) {
            pos = 1;
        } else if (checkedId == R.id.report_id_03) {
            pos = 2;
        } else if (checkedId == R.id.report_id_04) {
            pos = 3;
        } else if (checkedId == R.id.report_id_05) {
            pos = 4;
        }
    }

    @Override
    public void onSuccess(int count, BaseBean baseBean) {
        if (count == 109) {
            finish();
            Toast.makeText(this, getResources().getString(R.string.report_success),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart(int count) {

    }

    @Override
    public void onError(VolleyError volleyError, int count) {
        // Any failed request closes the screen, whatever its tag, and shows the commit-failed
        // message.
        finish();
        Toast.makeText(this, getResources().getString(R.string.global_commit_fail),
                Toast.LENGTH_LONG).show();
    }


}
