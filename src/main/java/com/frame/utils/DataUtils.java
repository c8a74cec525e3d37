/*
 * Keeps key/value data in the app's private SharedPreferences file, which is named after the
 * package, and converts between JSON and model objects with Gson. addItem picks a typed put for
 * Integer, String, Boolean, Float and Long, and stores any other object as Gson JSON text.
 * getModel reads that text back with the class it was saved as. getString and getModel return null
 * for a missing key. Each write uses a fresh editor and commit, so it is stored synchronously
 * before the method returns.
 */
package com.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

    /**
     * 获取SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Using the package name as the file name means every method here shares one preferences
        // file per app.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sp;
    }


    /**
     * 获取String
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // A missing key yields the null default; a key stored by addItem as a non-String, such as
        // an Integer, makes SharedPreferences throw ClassCastException.
        String value = sp.getString(key, null);
        return value;
    }

    /**
     * 获取对象
     */
    public static <M> M getModel(Context context, String key, Class cls) {
        SharedPreferences sp = getSharedPreferences(context);
        String json = sp.getString(key, null);
        if (json != null) {
            Gson userGson = new Gson();
            // cls must be the class the object was saved as through addItem's JSON branch; the
            // unchecked cast to M only fails where the caller assigns the result to another type.
            return (M) userGson.fromJson(json, cls);
        }
        return null;
    }

    /*
    将jsonarray转化为对应的model
     */
    public static <M> List<M> jsonToModels(JSONArray jsonArray, Class type) {
        Gson gson = new Gson();
        List<M> msgs = new ArrayList<>();
        int size = jsonArray.length();
        // An element that is not a JSON object is skipped after its stack trace is printed, so the
        // list can be shorter than the array; an empty array gives an empty list.
        for (int i = 0; i < size; i++) {
            try {
                JSONObject o = jsonArray.getJSONObject(i);

                // Each element is turned back into a string because Gson parses text, not org.json
                // objects.
                M temp = gson.fromJson(o.toString(), (Type) type);
                msgs.add(temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msgs;
    }

    /*
    将json对象转换为对象
     */
    public static <M> M jsonToModel(String jsonStr, Class type) {
        Gson gson = new Gson();
        M temp = (M) gson.fromJson(jsonStr, type);
        return temp;
    }

    /*
    将对象转换为json字符串
     */
    public static String objToJsonStr(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * SharedPreferences
     * <p>
     * 添加一个item,不在需要设置SharedPreferences.Editor.
     * <p>
     * <p>
     * 支持Object类型
     */
    public static void addItem(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        // Each boxed type maps to its own put method, so reading it back needs the matching
        // getter, for example getInt for an Integer.
        if (object instanceof Integer) {
            int value = (Integer) object;
            editor.putInt(key, value);
        } else if (object instanceof String) {
            String value = object.toString();
            editor.putString(key, value);
        } else if (object instanceof Boolean) {
            boolean value = (Boolean) object;
            editor.putBoolean(key, value);
        } else if (object instanceof Float) {
            float value = (Float) object;
            editor.putFloat(key, value);
        } else if (object instanceof Long) {
            long value = (Long) object;
            editor.putLong(key, value);
        } else {
            // Any other type, including Double and collections, is stored as JSON text; a null
            // object also lands here, and Gson writes it as the text null.
            String json = new Gson().toJson(object);
            editor.putString(key, json);
        }
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    /**
     * 根据key删除item
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }

}
