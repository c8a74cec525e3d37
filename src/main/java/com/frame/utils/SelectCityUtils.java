/*
 * Province, city and area picker. The constructor uses Gson to parse region.json from assets into
 * a tree of Region objects. show chains three SelectViewUtils dialogs, each opened from the choice
 * made in the previous one, and finally passes the three chosen names to the listener.
 */
package com.frame.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 省市区选择，依次弹出省、市、区列表，数据来自assets/region.json
 */
public class SelectCityUtils {
    private Context context;
    private OnSelectCityListener listener;
    private List<Region> regions = new ArrayList<>();

    public SelectCityUtils(Context context, OnSelectCityListener listener) {
        this.context = context;
        this.listener = listener;
        try (Reader reader = new InputStreamReader(context.getAssets().open("region.json"), "UTF-8")) {
            // Gson maps by field name, so Region's fields must match the JSON keys name, city and
            // area.
            regions = new Gson().fromJson(reader, new TypeToken<List<Region>>() {}.getType());
        } catch (IOException e) {
            // After an IOException, regions stays an empty list and show opens an empty province
            // list.
            LogUtil.e("地区数据读取失败:" + e.getMessage());
        }
    }

    public void show() {
        new SelectViewUtils(context, "选择省份", p -> {
            Region province = (Region) p;
            new SelectViewUtils(context, "选择城市", c -> {
                Region city = (Region) c;
                // Areas are plain strings, so the chosen option is cast to String; provinces and
                // cities are Region objects and display through toString.
                new SelectViewUtils(context, "选择地区", a -> listener.onSelect(province.name, city.name, (String) a))
                        .addData(city.area.toArray()).show();
            }).addData(province.city.toArray()).show();
        }).addData(regions.toArray()).show();
    }

    static class Region {
        String name;
        List<Region> city;
        List<String> area;

        //选择框中显示名称
        @Override
        public String toString() {
            return name;
        }
    }

    public interface OnSelectCityListener {
        void onSelect(String province, String city, String area);
    }
}
