package com.quatatec.DragDrop;

import android.view.View;

import java.util.List;

public class DragUtils {

    public static float getHalfWidth(View view) {
        // The division is integer and happens before the float conversion. A width of 101 gives
        // 50, not 50.5.
        return Math.abs((view.getRight()-view.getLeft())/2);
    }

    public static float getHalfHeight(View view) {
        return Math.abs((view.getBottom()-view.getTop())/2);
    }

    /**
     * Remove, then insert. For [A, B, C] with from 0 and to 2, removing A leaves [B, C], and
     * inserting at 2 gives [B, C, A].
     */
    public static void moveItem(List array, int from, int to){
        array.add(to, array.remove(from));
    }

}
