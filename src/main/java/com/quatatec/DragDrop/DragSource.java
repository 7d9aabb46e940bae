package com.quatatec.DragDrop;

/**
 * Implemented by adapters whose items can be reordered by dragging.
 */
public interface DragSource {

    int getSpanCount();

    /**
     * Positions passed here are adapter indices.
     */
    void onItemMoved(int from, int to);

    boolean isItemMovable(int position);
}
