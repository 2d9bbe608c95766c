/*
 * Builds an Android Path from StrokeData batches of flat x,y pairs and draws it with the Paint
 * taken from BrushParams. A down batch resets the path, moves to its first pair and draws lines to
 * the rest. Move and up batches append lines to the same path. paint is set only by setBrush, so
 * draw relies on setBrush having run first.
 */
package com.dalnono.drawingview.brushes.androidpathbrushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalnono.drawingview.StrokeData;
import com.dalnono.drawingview.brushes.Brush;
import com.dalnono.drawingview.brushes.BrushParams;

public class PathBrush implements Brush {
    /**
     * Accumulates across calls until the next down action resets it.
     */
    public Path path = new Path();
    public Paint paint;

    @Override
    public void applyStroke(StrokeData data) {
        int dataSize = data.getSize();
        int cmd = data.getAction();
        // action 0 starts a new path, 1 and 2 continue the current one
        if(cmd==StrokeData.ACTION_DOWN){
            path.reset();
            // Trace for a down batch of size 6: moveTo pair 0, then lineTo pairs 1 and 2.
            path.moveTo(data.points[0], data.points[1]);
            int i=2;
            // The i+1<dataSize bound drops a trailing lone x value.
            while(i+1<dataSize){
                path.lineTo(data.points[i], data.points[i+1]);
                i+=2;
            }
        } else if(cmd==StrokeData.ACTION_UP || cmd==StrokeData.ACTION_MOVE){
            int i=0;
            while(i+1<dataSize){
                path.lineTo(data.points[i], data.points[i+1]);
                i+=2;
            }
        }
    }

    @Override
    public void setBrush(BrushParams brush) {
        this.paint=brush.getPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path,paint);
    }
}
