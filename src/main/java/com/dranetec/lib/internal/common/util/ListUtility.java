package com.dranetec.lib.internal.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtility {

    /**
     * Splits the list into consecutive sublists of at most size elements, e.g. 120 items in
     * parts of 50 give 50, 50 and 20. A size below 1 keeps the whole list as one part.
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null || list.isEmpty())
            return parts;
        if (size < 1)
            size = list.size();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }
}
