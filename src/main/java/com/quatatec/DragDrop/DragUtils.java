/*
 * Static drag helpers that give half of a view's laid-out width or height, and move one list
 * element to a new index.
 */
package com.quatatec.DragDrop;

import android.view.View;

import java.util.List;

public class DragUtils {

    public static float getHalfWidth(View view) {
        // A width of 101 gives 50.5.
        return Math.abs((view.getRight()-view.getLeft())/2f);
    }

    public static float getHalfHeight(View view) {
        return Math.abs((view.getBottom()-view.getTop())/2f);
    }

    public static void moveItem(List array, int from, int to){
        array.add(to, array.remove(from));
    }

}
