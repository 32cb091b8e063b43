package com.belrolio.util;

import java.util.ArrayList;

public class MyArrayUtil {

    private MyArrayUtil() {}

    /**
     * A new list holding the same items, so filtering it leaves the source unchanged. Null gives
     * an empty list.
     */
    public static <T> ArrayList<T> createArrayListCopy(ArrayList<T> list) {
        return list != null ? new ArrayList<T>(list) : new ArrayList<T>();
    }

    /**
     * The first maxSize items, as a new list. Null gives an empty list.
     */
    public static <T> ArrayList<T> clampListSize(ArrayList<T> list, int maxSize) {
        if (list == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(0, Math.min(list.size(), Math.max(0, maxSize))));
    }

    /**
     * A new list: all of list1, then all of list2. A null list adds nothing.
     */
    public static <T> ArrayList<T> mergeArrays(ArrayList<T> list1, ArrayList<T> list2) {
        ArrayList<T> ret = new ArrayList<T>();
        if (list1 != null) {
            ret.addAll(list1);
        }
        if (list2 != null) {
            ret.addAll(list2);
        }
        return ret;
    }

    /**
     * Items startIndex to endIndex, both included, as a new list: (0, 3) gives the first four.
     * An end below the start gives an empty list.
     */
    public static <T> ArrayList<T> createArraySublist(int startIndex, int endIndex, ArrayList<T> list) {
        ArrayList<T> ret = new ArrayList<T>();
        for (int i = startIndex; i <= endIndex && i < list.size(); i++) {
            ret.add(list.get(i));
        }
        return ret;
    }

    /**
     * Index of the first equal item, or -1 when absent or the list is null.
     */
    public static int findIndexPos(String str, ArrayList<String> list) {
        return list != null ? list.indexOf(str) : -1;
    }
}
