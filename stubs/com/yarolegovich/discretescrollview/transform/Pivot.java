/*
 * Stand-in for the DiscreteScrollView library: the point an item is scaled around.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum Y {
        TOP, CENTER, BOTTOM;

        void setOn(View view) {
            switch (this) {
                case TOP:
                    view.setPivotY(0);
                    break;
                case BOTTOM:
                    view.setPivotY(view.getHeight());
                    break;
                default:
                    view.setPivotY(view.getHeight() * 0.5f);
            }
        }
    }
}
