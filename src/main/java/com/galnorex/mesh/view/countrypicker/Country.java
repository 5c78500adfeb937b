/*
 * Holds one dialling-code entry: English and Chinese names, locale and code. It also loads the
 * full list from the code.json asset. getAll reads and parses the asset, reports read or parse
 * failures to an optional ExceptionCallback, and sorts the result with CompareName. It then
 * appends a fixed "Others" entry. The list is kept in a static field that each call replaces.
 */
package com.galnorex.mesh.view.countrypicker;

import android.content.Context;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.utils.LUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区号页实体 Country{en='', zh='', locale='', code=''}
 */

public class Country implements PyEntity {

    private static final String TAG = "Country";

    /**
     * 国家
     */
    public String en;
    public String zh;
    /**
     * The constructor leaves this unset, and getPinyin returns the English name rather than this
     * field.
     */
    public String pinyin;

    /**
     * 区域
     */
    public String locale;

    /**
     * 区号
     */
    public String code;


    public Country(String en, String zh, String locale, String code) {
        this.en = en;
        this.zh = zh;
        this.locale = locale;
        this.code = code;
    }

    public String getEn() {
        return en;
    }

    public String getZh() {
        return zh;
    }


    public String getLocale() {
        return locale;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Country{" +
                "en='" + en + '\'' +
                ", zh='" + zh + '\'' +
                ", locale='" + locale + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
    /**
     * Shared by all callers and reassigned on every getAll call.
     */
    private static ArrayList<Country> countries;



    /**
     * 获取所有区号列表
     */
    public static ArrayList<Country> getAll(Context ctx, ExceptionCallback callback) {
        // A new list is made before reading, so a failed read or parse still returns a list that
        // may be empty or partial, with "Others" at the end.
        countries = new ArrayList<>();

        try {
            // The whole asset is joined into one string without its line breaks, which JSON
            // parsing does not need.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ctx.getResources().getAssets().open("code.json")));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // getString throws JSONException when a key is missing, which ends the loop and
                // keeps only the entries added before it.
                countries.add(new Country(object.getString("en"), object.getString("zh"), object.getString("locale"), object.getString("code")));
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onIOException(e);
            }
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onJSONException(e);
            }
        }

        // Sorting happens before "Others" is appended, so that entry always stays last.
        Collections.sort(countries, new CompareName());

        //添加其他项
        countries.add(new Country("Others", "其他", "CN", "86"));
        return countries;
    }


    /**
     * Returns the English name, so anything sorting by this key orders by the English name.
     */
    @Override
    public String getPinyin() {
        return this.en;
    }

    public static class CompareName implements Comparator<Country> {
        @Override
        public int compare(Country myInfo, Country myInfo2) {
            // The language is checked on every comparison. A Chinese UI compares the Chinese names
            // with a Chinese collator, and any other UI compares the English names with an English
            // collator.
            if (LUtils.isZh(App.get().getApplicationContext())) {
                Collator instance = Collator.getInstance(Locale.CHINA);
                return instance.compare(myInfo.getZh(), myInfo2.getZh());
            } else {
                Collator instance = Collator.getInstance(Locale.ENGLISH);
                return instance.compare(myInfo.getEn(), myInfo2.getEn());
            }

        }
    }
}
