/*
 * A sliding pane layout that watches horizontal gestures to close its open pane but never claims
 * touch events itself. onInterceptTouchEvent stores the down position in x1 and compares later
 * positions against MIN_DISTANCE pixels. onTouchEvent closes the pane on any touch that reaches
 * it.
 */
package com.zenrivik.apos;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MySlidingPanelLayout extends SlidingPaneLayout {

    private float x1,x2;
    static final int MIN_DISTANCE = 100;


    public MySlidingPanelLayout(Context context) {
        super(context);
    }

    public MySlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        Log.i("MySlidingPanel", "Action " + Integer.toString(event.getAction()));

        // Every case falls through to return false, so child views keep receiving the gesture and
        // closing the pane is only a side effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                Log.i("MySlidingPanel", "Down X " + Float.toString(event.getX()));
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                // An up event at least 100 px from the down position, in either direction, closes
                // the pane; for example, down at 300 and up at 180 gives 120.
                if (Math.abs(x2 - x1) < MIN_DISTANCE) {
                    Log.i("MySlidingPanel", "left to right");
                } else {
                    Log.i("MySlidingPanel", "right to left");
                    if(isOpen())
                       closePane();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                x2 = event.getX();
                Log.i("MySlidingPanel", "Move X " + Float.toString(event.getX()));
                // Only leftward movement counts here. Down at 300 and a move to 150 gives 250, and
                // 300 > 250 closes the pane; a move to 220 gives 320 and does nothing.
                float x = x2 + MIN_DISTANCE;

                Log.i("MySlidingPanel", "Move value " + Float.toString(x));

                if (x1 > x) {
                    if(isOpen())
                        closePane();
                    Log.i("MySlidingPanel", "is close ");
                }
                break;
        }

        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("MySlidingPanel", "onTouchEvent Action : " + Integer.toString(event.getAction()));

        // super.onTouchEvent is not called, so the base layout's drag handling does not run for
        // touches that reach this method.
        if(isOpen())
            closePane();

        return false;
    }



}
