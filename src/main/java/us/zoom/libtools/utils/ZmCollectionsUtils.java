/*
 * Static, stateless helpers for null-tolerant emptiness checks, membership, filtering, logging,
 * list unions and merging of integer intervals. Some of them return or change their arguments
 * rather than copies, as noted at each method.
 */
package us.zoom.libtools.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import us.zoom.core.helper.ZMLog;

public class ZmCollectionsUtils {

    /**
     * Integer range with inclusive ends and an optional label. mergeIntervals joins ranges that
     * touch, such as [1,3] and [4,6].
     */
    public static class Interval {
        public  int start;
        public  int end;
        public  @Nullable CharSequence label;

        public Interval(int start, int end, @Nullable CharSequence label) {
            this.start = start;
            this.end = end;
            this.label = label;
        }

    }

    public static <T> boolean contains(@Nullable List<T> list, @Nullable T item) {
        return list != null && !list.isEmpty() && list.contains(item);
    }

    public static boolean containsNotEmpty(@Nullable List<String> list, String item) {
        // A null or empty item gives false before the list is searched.
        if (TextUtils.isEmpty(item)) {
            return false;
        } else {
            return list != null && !list.isEmpty() && list.contains(item);
        }
    }

    public interface Predicate<T> {
        boolean apply(@Nullable T item);
    }

    @NonNull
    public static <T> List<T> filter(@NonNull List<T> datalist, @NonNull Predicate<T> predicate) {
        // A null or empty input gives a new empty list. The predicate may receive null elements.
        List<T> filterList = new ArrayList<>(5);

        if (isListEmpty(datalist)) {
            return filterList;
        }

        for (T data : datalist) {
            if (predicate.apply(data))
            {
                filterList.add(data);
            }
        }

        return filterList;
    }

    public static long maxNumber(@NonNull long... item) {
        // No arguments give 0 rather than Long.MIN_VALUE. Otherwise the largest value is returned,
        // so (-3, -7) gives -3.
        if (item.length == 0) {
            return 0;
        }
        long result = Long.MIN_VALUE;
        for (long temp : item) {
            result = Math.max(result, temp);
        }
        return result;
    }

    public static <T> boolean isCollectionEmpty(@Nullable Collection<T> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <T> boolean isListEmpty(@Nullable List<T> list) {
        return (list == null || list.isEmpty());
    }

    public static <T, K> boolean isMapEmpty(@Nullable Map<T, K> map) {
        return (map == null || map.isEmpty());
    }

    public static <T> void print(@NonNull String tag, @Nullable Collection<T> collection) {
        if (isCollectionEmpty(collection)) {
            ZMLog.d(tag, "collection is empty");
            return;
        }
        for (T item : collection) {
            ZMLog.d(tag, " ," + item);
        }
    }

    public static <T> void removeSafely(@Nullable Collection<T> list, @Nullable T item) {
        // A null item, null list or empty list does nothing. Otherwise only the first equal
        // element is removed.
        if (item != null && list != null && !list.isEmpty()) {
            list.remove(item);
        }
    }

    @NonNull
    public static <T> List<T> union(@Nullable List<T> listA, @Nullable List<T> listB) {
        // If either list is null or empty, the other list object itself is returned, duplicates
        // included: ([1,2,2], []) gives that same [1,2,2]. Both empty gives a new empty list.
        if (isCollectionEmpty(listA) || isCollectionEmpty(listB)) {
            if(!isCollectionEmpty(listA)){
                return listA;
            }else if(!isCollectionEmpty(listB)){
                return listB;
            }
            return new ArrayList<>();
        }

        List<T> list = new ArrayList<>(listA);
        list.addAll(listB);
        // Both branches keep the first occurrence of each element in order, so [1,2,2] and [2,3]
        // give [1,2,3].
        if(ZmOsUtils.isAtLeastN()){
            list = list.stream().distinct().collect(Collectors.toList());
        }else {
            LinkedHashSet<T> set  = new LinkedHashSet<>(list);
            list.clear();
            list.addAll(set);
        }

        return list;
    }

    @NonNull
    public static <T> List<T> union(@Nullable T item, @Nullable List<T> list) {
        // The item comes first, then all of the list. A null item is skipped and no duplicates are
        // removed.
        List<T> union = new ArrayList<>();
        if (item != null) {
            union.add(item);
        }
        if (!isCollectionEmpty(list)) {
            union.addAll(list);
        }
        return union;
    }

    @NonNull
    public static List<Interval> mergeIntervals(List<Interval> intervals) {
        if (intervals == null || intervals.isEmpty()) {
            return new ArrayList<>();
        }
        // Sorts the caller's list in place. Merging then widens the end of each run's first
        // Interval, so input objects are changed and reused in the result, keeping the first
        // label.
        Collections.sort(intervals, new Comparator<Interval>() {
            @Override
            public int compare(Interval o1, Interval o2) {
                return Integer.compare(o1.start, o2.start);
            }
        });

        List<Interval> merged = new ArrayList<>();
        Interval previous = intervals.get(0);
        merged.add(previous);

        for(int i = 1; i < intervals.size(); i++){
            Interval current = intervals.get(i);
            // Merge when current starts at or right after previous's end. [1,3],[4,6],[8,9] gives
            // [1,6],[8,9], since 4-1 <= 3 but 8-1 > 6.
            if(current.start - 1 <= previous.end){
                previous.end = Math.max(previous.end, current.end);
            }else{
                merged.add(current);
                previous = current;
            }
        }
        return merged;
    }
}
