/*
 * Rejects any text edit whose incoming text contains a character outside the allowed set, and
 * shows a short toast instead of applying the edit.
 */
package com.galnorex.mesh.utils.inputfilter;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 非法字符过滤
 */

public class InputIllegalFilter implements InputFilter {

    private Context mContext;

    Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~\\-\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂｀．]");


    public InputIllegalFilter(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The matcher scans the whole source, not only start..end. Returning an empty string drops
        // the edit, while returning null keeps the input unchanged.
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            Toast.makeText(mContext, "非法字符！", Toast.LENGTH_SHORT).show();
            return "";
        }
        return null;
    }
}
