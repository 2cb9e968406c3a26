/*
 * Caches one wrapper per preferences file name and reads or writes string values in that private
 * file through GDApp.app. A null or empty name falls back to the "epin" file. Each write is
 * committed synchronously and returns whether it succeeded.
 */
package com.pelnolio.data;

import android.content.Context;
import android.text.TextUtils;

import com.pelnolio.GDApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单封装SharedPreferences工具类
 */
public class SharedPrefs {

    private static final Map<String, SharedPrefs> instances = new HashMap<String, SharedPrefs>();

    private String name;

    private SharedPrefs(String name) {
        this.name = TextUtils.isEmpty(name) ? "epin" : name;
    }

    /**
     * A null or empty name is mapped to "epin" before the lookup, so getInstance(null),
     * getInstance("") and getInstance("epin") return the same wrapper.
     */
    public static SharedPrefs getInstance(String name) {
        if (TextUtils.isEmpty(name))
            name = "epin";
        if (!instances.containsKey(name))
            instances.put(name, new SharedPrefs(name));
        return instances.get(name);
    }


    /**
     * 保存String类型数据
     */
    public boolean putString(String key, String value) {
        // commit blocks until the value is written and returns its success, unlike apply.
        return GDApp.app.getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    /**
     * 获取String类型数据
     */
    public String getString(String key, String defaultStr) {
        return GDApp.app.getSharedPreferences(name, Context.MODE_PRIVATE)
                .getString(key, defaultStr);
    }
}
