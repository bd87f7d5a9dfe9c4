package com.pelverix.adapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The layouts an adapter registered per data class. The view type of a layout is its index in
 * registration order.
 */
final class ViewTypes {

    private final Map<Class<?>, Set<Integer>> layoutsByClass = new LinkedHashMap<Class<?>, Set<Integer>>();

    private final List<Integer> layouts = new ArrayList<Integer>();

    void add(Class<?> dataClass, int layoutId) {
        Set<Integer> set = layoutsByClass.get(dataClass);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            layoutsByClass.put(dataClass, set);
        }
        set.add(layoutId);
        // A layout registered for several classes keeps one view type. For example, add(A,10),
        // add(B,20), add(C,10) gives types 0 and 1 and count() 2.
        if (!layouts.contains(layoutId)) {
            layouts.add(layoutId);
        }
    }

    /**
     * The layouts of the data's class, or of the nearest registered superclass or interface.
     */
    Set<Integer> layoutsOf(Object data) {
        if (data == null) {
            throw new IllegalStateException("no layout for a null item");
        }
        Set<Integer> set = layoutsByClass.get(data.getClass());
        if (set != null) {
            return set;
        }
        // The fallback takes the first matching entry in registration order, not the closest class
        // in the hierarchy.
        for (Map.Entry<Class<?>, Set<Integer>> e : layoutsByClass.entrySet()) {
            if (e.getKey().isInstance(data)) {
                return e.getValue();
            }
        }
        throw new IllegalStateException("no layout registered for " + data.getClass().getName());
    }

    int count() {
        return layouts.size();
    }

    int typeOf(int layoutId) {
        int type = layouts.indexOf(layoutId);
        if (type < 0) {
            throw new IllegalStateException("layout " + layoutId + " is not registered");
        }
        return type;
    }

    int layoutOf(int viewType) {
        // A view type not obtained from typeOf throws IndexOutOfBoundsException.
        return layouts.get(viewType);
    }
}
