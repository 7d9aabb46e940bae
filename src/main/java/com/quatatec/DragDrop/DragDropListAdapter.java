/*
 * Base adapter for a reorderable grid of EmergencyContact items. The constructor registers each
 * item for a stable id and then copies the items into its own list. A drag reorders that copy and
 * redraws the grid. Subclasses supply getView, and every position reports as movable.
 */
package com.quatatec.DragDrop;

import android.content.Context;

import com.quatatec.model.EmergencyContact;

import java.util.ArrayList;
import java.util.List;

public abstract class DragDropListAdapter extends StableIdAdapter {

    private Context context;
    private int spanCount;
    private ArrayList<EmergencyContact> items = new ArrayList<>();

    public DragDropListAdapter(Context context, ArrayList<EmergencyContact> items, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
        addItems(items);
    }

    private void addItems(ArrayList<EmergencyContact> items) {
        registerItems(items);
        this.items.addAll(items);
    }

    @Override
    public int getSpanCount() {
        return this.spanCount;
    }

    public EmergencyContact getItemAt(int position){
        return items.get(position);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // A target index at or past the end is ignored. Example: moving 0 to 2 in [A,B,C,D]
        // removes A to give [B,C,D], then inserts it at index 2 to give [B,C,A,D].
        if (to < getCount()) {
            DragUtils.moveItem(items, from, to);
            notifyDataSetChanged();
        }
    }

    protected Context getContext() {
        return this.context;
    }

    @Override
    public boolean isItemMovable(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
