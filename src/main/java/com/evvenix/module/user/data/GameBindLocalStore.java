/*
 * Reads the game binding template from the file at BIND_CONFIG_FILE and parses it into a
 * GameBindBean. Callers get either a template with at least one field, or null.
 */
package com.evvenix.module.user.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.base.AppContext;
import com.evvenix.module.user.bean.GameBindBean;
import com.evvenix.support.component.util.FileUtils;

/**
 * 本地保存的游戏绑定模板: 绑定界面要填的字段(名称, 是否必填, 输入方式, 选择模板, 提交字段名 ...).
 * 模板在本地配置文件 config/gameUserInfoBindConfig.json 中, 与个人主页显示绑定信息用的是同一份.
 */
public class GameBindLocalStore {

    public static final String BIND_CONFIG_FILE = "config/gameUserInfoBindConfig.json";

    /**
     * 读取绑定模板. 文件不存在, 为空, 解析失败或没有字段时返回 null.
     */
    public static GameBindBean getGameBindBean() {
        Context context = AppContext.getInstance().getContext();
        // Without an application context the file cannot be read, so the method returns null.
        if (context == null) {
            return null;
        }
        try {
            String json = FileUtils.readFile(context, BIND_CONFIG_FILE);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            GameBindBean bean = JSON.parseObject(json, GameBindBean.class);
            // A template whose data list is empty counts as no template; any read or parse
            // exception ends in the catch below and also yields null.
            if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
