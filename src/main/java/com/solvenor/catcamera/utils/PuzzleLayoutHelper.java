/*
 * Supplies preset centre positions and item widths for placing 1 to 9 puzzle items.
 * getLayoutPositions returns x and y fractions of the container, in a fixed order for each count.
 * getLayoutItemWidth returns a pixel width taken from the screen width that shrinks as the count
 * grows. Counts outside 1 to 9 get an empty position list but still the quarter-screen width.
 */
package com.solvenor.catcamera.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;

import com.solvenor.catcamera.commom.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayoutHelper {

    /**
     * Each Pair holds (x, y), both as fractions from 0 to 1 of the container.
     */
    private static void addLayoutPosition(List<Pair<Float, Float>> layoutPositions, float x, float y){
        layoutPositions.add(new Pair<>(x,y));
    }

    /**
     * The list size equals count for 1 to 9. Any other count, including 0 or a negative number,
     * falls through the switch and returns an empty list.
     */
    public static List<Pair<Float, Float>> getLayoutPositions(int count){
        List<Pair<Float, Float>> layoutPositions = new ArrayList<>();
        switch (count){

            case 1:
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                break;
            case 2:
                addLayoutPosition(layoutPositions, 0.4f,0.3f);
                addLayoutPosition(layoutPositions, 0.6f,0.7f);
                break;
            // Three items sit on the top-left to bottom-right diagonal.
            case 3:
                addLayoutPosition(layoutPositions, 0.25f,0.25f);
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                addLayoutPosition(layoutPositions, 0.75f,0.75f);
                break;
            // Four items form a 2x2 grid at x 0.25 and 0.75 and y 0.3 and 0.7, listed column by
            // column.
            case 4:
                addLayoutPosition(layoutPositions, 0.25f,0.3f);
                addLayoutPosition(layoutPositions, 0.25f,0.7f);
                addLayoutPosition(layoutPositions, 0.75f,0.3f);
                addLayoutPosition(layoutPositions, 0.75f,0.7f);
                break;
            // The four-item grid with a centre item appended last.
            case 5:
                addLayoutPosition(layoutPositions, 0.25f,0.3f);
                addLayoutPosition(layoutPositions, 0.25f,0.7f);
                addLayoutPosition(layoutPositions, 0.75f,0.3f);
                addLayoutPosition(layoutPositions, 0.75f,0.7f);
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                break;
            // Two columns of three, at heights 0.2, 0.5 and 0.8.
            case 6:
                addLayoutPosition(layoutPositions, 0.25f,0.2f);
                addLayoutPosition(layoutPositions, 0.25f,0.5f);
                addLayoutPosition(layoutPositions, 0.25f,0.8f);

                addLayoutPosition(layoutPositions, 0.75f,0.2f);
                addLayoutPosition(layoutPositions, 0.75f,0.5f);
                addLayoutPosition(layoutPositions, 0.75f,0.8f);
                break;
            // Two full rows of three followed by one item centred in the bottom row.
            case 7:
                addLayoutPosition(layoutPositions, 0.2f,0.2f);
                addLayoutPosition(layoutPositions, 0.5f,0.2f);
                addLayoutPosition(layoutPositions, 0.8f,0.2f);

                addLayoutPosition(layoutPositions, 0.2f,0.5f);
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                addLayoutPosition(layoutPositions, 0.8f,0.5f);

                addLayoutPosition(layoutPositions, 0.5f,0.8f);
                break;
            // Two full rows of three; the bottom row's two items sit at 0.33 and 0.67 so the pair
            // is centred.
            case 8:
                addLayoutPosition(layoutPositions, 0.2f,0.2f);
                addLayoutPosition(layoutPositions, 0.5f,0.2f);
                addLayoutPosition(layoutPositions, 0.8f,0.2f);

                addLayoutPosition(layoutPositions, 0.2f,0.5f);
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                addLayoutPosition(layoutPositions, 0.8f,0.5f);

                addLayoutPosition(layoutPositions, 0.33f,0.8f);
                addLayoutPosition(layoutPositions, 0.67f,0.8f);
                break;
            // A full 3x3 grid listed row by row.
            case 9:
                addLayoutPosition(layoutPositions, 0.2f,0.2f);
                addLayoutPosition(layoutPositions, 0.5f,0.2f);
                addLayoutPosition(layoutPositions, 0.8f,0.2f);

                addLayoutPosition(layoutPositions, 0.2f,0.5f);
                addLayoutPosition(layoutPositions, 0.5f,0.5f);
                addLayoutPosition(layoutPositions, 0.8f,0.5f);

                addLayoutPosition(layoutPositions, 0.2f,0.8f);
                addLayoutPosition(layoutPositions, 0.5f,0.8f);
                addLayoutPosition(layoutPositions, 0.8f,0.8f);
                break;
        }
        return layoutPositions;
    }

    /**
     * Width in pixels from the screen width reported by BitmapProcessor. Integer division runs
     * before the multiply, so count 1 on a 1000 px screen gives 1000 / 3 = 333, times 2 = 666, not
     * 667. Counts 3 to 6 get a third, and 7 or more or any unlisted count gets a quarter, for
     * example 1080 / 4 = 270.
     */
    public static int getLayoutItemWidth(Context context, int count){
        Point point = BitmapProcessor.getInstance(context).getScreenSize();
        switch (count){
            case 1:
                return point.x/3*2;
            case 2:
                return point.x/2;
            case 3:
            case 4:
            case 5:
            case 6:
                return point.x/3;
            case 7:
            case 8:
            case 9:
            default:
                return point.x/4;
        }
    }
}
