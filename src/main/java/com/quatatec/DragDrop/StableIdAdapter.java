/*
 * Gives each registered item an id from a rising counter, keyed by the item object, so an item
 * keeps its id when it is moved. getItemId looks the id up through getItem(position).
 */
package com.quatatec.DragDrop;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

abstract public class StableIdAdapter extends BaseAdapter implements DragSource {
    private HashMap<Object, Integer> idByItem = new HashMap<>();
    private int nextId = 0;

    protected void registerItem(Object item) {
        idByItem.put(item, nextId++);
    }

    protected void registerItems(List<?> items) {
        for (Object item : items) {
            registerItem(item);
        }
    }

    @Override
    final public long getItemId(int position) {
        if (position < 0 || position >= idByItem.size()) {
            return -1L;
        }
        Object item = getItem(position);
        return idByItem.get(item);
    }

    @Override
    final public boolean hasStableIds() {
        return true;
    }
}
