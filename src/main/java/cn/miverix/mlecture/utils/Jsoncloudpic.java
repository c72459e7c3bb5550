/*
 * Parses a cloud resource list response into a retcode string and a list of entries, each with an
 * id, file, url and status. objectFromData does not throw on bad JSON. It returns whatever it
 * filled in before the failure, and getRetcode turns a missing or non-numeric code into -1.
 * getData and getM_list return the live objects, so callers see the parsed list itself and can
 * change it.
 */
package cn.miverix.mlecture.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 云资源列表的返回数据
 */
public class Jsoncloudpic {

    private String retcode = "";
    private DataEntity data = new DataEntity();

    public static Jsoncloudpic objectFromData(String str) {
        Jsoncloudpic result = new Jsoncloudpic();
        try {
            JSONObject obj = new JSONObject(str);
            // optString gives "" for a missing key, which getRetcode later maps to -1. A numeric
            // code such as 0 becomes "0".
            result.retcode = obj.optString("retcode");
            JSONObject data = obj.optJSONObject("data");
            // A missing data object or m_list array leaves the list empty instead of failing.
            JSONArray list = data == null ? null : data.optJSONArray("m_list");
            for (int i = 0; list != null && i < list.length(); i++) {
                // A non-object element throws JSONException here. Entries added before it are
                // kept, and the rest are skipped.
                JSONObject item = list.getJSONObject(i);
                DataEntity.MListEntity entity = new DataEntity.MListEntity();
                entity.id = item.optString("id");
                entity.file = item.optString("file");
                entity.url = item.optString("url");
                entity.status = item.optString("status");
                result.data.m_list.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 返回码, 无法识别时为 -1
     */
    public int getRetcode() {
        try {
            return Integer.parseInt(retcode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private List<MListEntity> m_list = new ArrayList<>();

        public List<MListEntity> getM_list() {
            return m_list;
        }

        public static class MListEntity {
            private String id;
            private String file;
            private String url;
            private String status;

            public String getId() {
                return id;
            }

            public String getFile() {
                return file;
            }

            public String getUrl() {
                return url;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
