/*
 * Renders strokes by stamping into an offscreen bitmap through StampBrushParams, and draw copies
 * that bitmap to the target at the origin. setStampBitmap must run before applyStroke because it
 * creates the private canvas. setBrush needs a StampBrushParams, or the cast throws
 * ClassCastException. lastPoint carries the last stamp position across batches and is passed to
 * stampLine, which may advance it.
 */
package com.dalnono.drawingview.brushes.stampbrushes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.dalnono.drawingview.StrokeData;
import com.dalnono.drawingview.brushes.Brush;
import com.dalnono.drawingview.brushes.BrushParams;

public class StampBrush implements Brush {
    private StampBrushParams brush;
    /**
     * This is null at the start of each stroke. The first point only seeds it.
     */
    private float[] lastPoint;
    private Canvas canvas;
    private Bitmap stampBitmap;

    private void stampSegment(float x1, float y1){
        // old aliases lastPoint, so the coordinates are copied to locals before stampLine can
        // change the array.
        float[] old=lastPoint;
        float oldx=old[0], oldy=old[1];
        brush.stampLine(canvas,lastPoint,x1,y1);
        // nothing was stamped along the line, so stamp the end point once
        if(oldx==lastPoint[0] && oldy==lastPoint[1]){
            brush.stampAt(canvas,x1,y1);
        }
    }

    private void stampPoint(float x1, float y1){
        if(lastPoint==null) {
            lastPoint = new float[]{x1,y1};
            return;
        }
        brush.stampLine(canvas,lastPoint,x1,y1);
    }

    @Override
    public void applyStroke(StrokeData data) {
        int cmd = data.getAction();
        // action 0 starts a new stroke
        if(cmd==StrokeData.ACTION_DOWN){
            lastPoint=null;
            // Clears the bitmap so it holds only the stroke now starting.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        int dataSize = data.getSize();

        // The loop leaves the last pair for the code below. With dataSize 6 it handles pairs at 0
        // and 2 and stops at i=4 because 5<4 fails.
        for(int i=0;i+1<dataSize-2;i+=2){
            stampPoint(data.points[i],data.points[i+1]);
        }
        if(dataSize!=0){
            float x1 = data.points[dataSize - 2], y1 = data.points[dataSize - 1];
            // An up action ends with stampSegment, so a tap that never moved still leaves one
            // stamp. Other actions only extend the line.
            if (data.getAction() == StrokeData.ACTION_UP) {
                stampSegment(x1, y1);
            } else {
                stampPoint(x1,y1);
            }
        }

    }

    @Override
    public void setBrush(BrushParams brush) {
        this.brush=(StampBrushParams) brush;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(stampBitmap,0,0,null);
    }

    public void setStampBitmap(Bitmap stampBitmap) {
        this.stampBitmap = stampBitmap;
        // Canvas(Bitmap) needs a mutable bitmap and throws otherwise.
        canvas=new Canvas(this.stampBitmap);
    }
}
