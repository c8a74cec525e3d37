/*
 * Holds one parsed server reply. HttpUtils sets code and mess and stores data in at most one of
 * data, dataArray or dataObj, according to its JSON type. Callers then map the object form to
 * models through DataUtils.
 */
package com.frame.utils.http;

import com.frame.utils.DataUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResult {

    private int code;

    private JSONObject data;

    private String mess;

    private JSONArray dataArray;

    private Object dataObj;

    private int total;

    /**
     * A total key inside the data object wins over the field. If that key is absent or unreadable,
     * or data is not an object, the value from setTotal is returned, which is 0 when it was never
     * set.
     */
    public int getTotal() {

        JSONObject data = getData();
        if (data != null && data.has("total")) {
            try {
                return data.getInt("total");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    public Object getDataObj() {
        return dataObj;
    }

    public void setDataObj(Object dataObj) {
        this.dataObj = dataObj;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * 获取集合
     *
     * @param classes
     * @return
     */
    public <T> List<T> getList(Class<T> classes) throws JSONException {
        // Requires data to be an object holding a list array; org.json throws JSONException when
        // list is missing.
        JSONArray list = getData().getJSONArray("list");
        return DataUtils.jsonToModels(list, classes);
    }

    /**
     * 获取集合中的第一个实体对象，集合为空时返回null
     *
     * @param classes
     * @return
     */
    public <T> T getModelForList(Class<T> classes) throws JSONException {
        // The first element is converted by round-tripping it through its JSON text; an empty list
        // gives null rather than an exception.
        JSONArray list = getData().getJSONArray("list");
        if (list.length() == 0) {
            return null;
        }
        JSONObject jsonObject = list.getJSONObject(0);
        return DataUtils.jsonToModel(jsonObject.toString(), classes);
    }

    /**
     * 获取绑定实体对象
     *
     * @param classes
     * @return
     */
    public <T> T getModelForData(Class<T> classes) {
        // Converts the whole data object, not its list, by round-tripping it through its JSON
        // text.
        return DataUtils.jsonToModel(getData().toString(), classes);
    }

    @Override
    public String toString() {
        return "HttpResult{" + "code=" + code + ", data=" + data + '}';
    }
}
