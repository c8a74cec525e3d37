package com.frame.utils;

import android.app.AlertDialog;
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
            regions = new Gson().fromJson(reader, new TypeToken<List<Region>>() {}.getType());
        } catch (IOException e) {
            LogUtil.e("地区数据读取失败:" + e.getMessage());
        }
    }

    public void show() {
        pick("选择省份", names(regions), p -> {
            Region province = regions.get(p);
            pick("选择城市", names(province.city), c -> {
                Region city = province.city.get(c);
                pick("选择地区", city.area, a -> listener.onSelect(province.name, city.name, city.area.get(a)));
            });
        });
    }

    private void pick(String title, List<String> names, OnPick onPick) {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(names.toArray(new String[0]), (dialog, which) -> onPick.onPick(which))
                .setNegativeButton("取消", null).show();
    }

    private static List<String> names(List<Region> list) {
        List<String> names = new ArrayList<>();
        for (Region region : list) {
            names.add(region.name);
        }
        return names;
    }

    static class Region {
        String name;
        List<Region> city;
        List<String> area;
    }

    interface OnPick {
        void onPick(int index);
    }

    public interface OnSelectCityListener {
        void onSelect(String province, String city, String area);
    }
}
