/*
 * Static helpers that run a regex replace or search on a string. They return an empty string or an
 * unfound result when the content or the pattern is empty or null, and they log their inputs only
 * when d.a is true.
 */
package com.belrozo.base.boost;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.utils.ZmStringUtils;
import us.zoom.video_sdk.d;

/**
 * RegexUtil
 */
public final class RegexUtil {
    private static final String TAG = "RegexUtil";

    private RegexUtil() {
        //no instance
    }

    /**
     * 正则表达式替换
     */
    public static String regexReplace(String content, String regex, String replace) {
        if (d.a) {
            ZMLog.i(TAG, "regexReplace() content=" + content + ", regex=" + regex + ", replacement=" + replace);
        }
        // Empty content or regex gives an empty string, not the original content; for example,
        // content "a1b2" with regex "\\d" and replace "" gives "ab".
        String result = "";
        if (!ZmStringUtils.isEmptyOrNull(content) && !ZmStringUtils.isEmptyOrNull(regex)) {
            result = content.replaceAll(regex, replace);
        }
        return result;
    }

    /**
     * 正则搜索, 返回值包含是否被寻找到
     */
    @NonNull
    public static RegexSearchResult regexSearch(String content, String regex) {
        if (d.a) {
            ZMLog.i(TAG, "regexSearch() content=" + content + ", regex=" + regex);
        }
        // The early return hands back this unfound result with its immutable empty list.
        RegexSearchResult result = new RegexSearchResult(false, Collections.emptyList());
        if (ZmStringUtils.isEmptyOrNull(content) || ZmStringUtils.isEmptyOrNull(regex)) {
            return result;
        }
        List<String> cases = new ArrayList<>();
        // An invalid regex throws PatternSyntaxException here instead of returning an unfound
        // result.
        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(content);
        while(m.find()){
            // For each match, group 0 and every capture group are added, skipping empty or null
            // groups and keeping duplicates; "ab12" with "(\\d)(\\d)" adds "12", "1" and "2".
            int m_len = m.groupCount() + 1;
            for (int i = 0; i < m_len; i++) {
                if (!ZmStringUtils.isEmptyOrNull(m.group(i))) {
                    cases.add(m.group(i));
                }
            }
        }
        result.setFound(!cases.isEmpty());
        result.setMatchCases(cases);
        return result;
    }
}
