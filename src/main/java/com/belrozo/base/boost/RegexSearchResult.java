/*
 * Holds the outcome of one regex search: a found flag and the strings that matched. regexSearch
 * builds it by creating an unfound result with an empty list and then setting both fields through
 * the setters.
 */
package com.belrozo.base.boost;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * RegexSearchResult
 * 正则表达式搜索结果
 *
 */
public class RegexSearchResult {
    /**
     * 是否匹配到当前pattern
     */
    private boolean isFound;
    /**
     * 具体的匹配的内容;当isFound为true时候该数组不为空
     */
    @NonNull
    private List<String> matchCases;

    /**
     * Instantiates a new regex search result.
     *
     */
    public RegexSearchResult(boolean isFound, @NonNull List<String> matchCases) {
        this.isFound = isFound;
        this.matchCases = matchCases;
    }

    @NonNull
    public List<String> getMatchCases() {
        return matchCases;
    }

    public boolean isFound() {
        return isFound;
    }

    public void setFound(boolean found) {
        isFound = found;
    }

    /**
     * The list is stored by reference, not copied, so later changes made by the caller show
     * through getMatchCases.
     */
    public void setMatchCases(@NonNull List<String> matchCases) {
        this.matchCases = matchCases;
    }

    @Override
    @NonNull
    public String toString() {
        return "RegexSearchResult{" + "isFound=" + isFound + ", matchCases=" + matchCases + '}';
    }
}
