/*
 * An image view that fits its bitmap into the view and lets the user pinch-zoom between 1x and
 * maxZoom and drag the zoomed image, all by editing one Matrix used as the image matrix. onMeasure
 * computes the fit scale, the centring margins and the pan limits, and resets zoom to 1. The touch
 * listener first feeds each event to a ScaleGestureDetector, whose ScaleListener changes
 * currentZoom and the limits; it then pans within those limits and treats a nearly stationary
 * touch as a click. setImageBitmap must supply the bitmap size before measuring.
 */
package com.quatatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {

    Matrix matrix=new Matrix();
    /**
     * 0 is idle, 1 a one-finger drag, and 2 a multi-finger or scaling gesture.
     */
    int touchMode=0;
    PointF lastTouch=new PointF();
    PointF startTouch=new PointF();
    ScaleGestureDetector scaleDetector;
    /**
     * currentZoom is relative to the fitted size, so 1 means the whole bitmap is visible.
     */
    float minZoom=1f,maxZoom=4f,currentZoom=1f;

    float[] matrixValues;


    /**
     * scaledWidth and scaledHeight are the fitted bitmap's size on screen, and contentOffset is
     * the blank margin on each side. maxTranslate bounds how far left or up the image may shift.
     */
    float viewHeight,viewWidth, scaledWidth,scaledHeight;
    float bitmapWidth,bitmapHeight,contentOffsetY,contentOffsetX;
    float maxTranslateX=0,maxTranslateY=0;


    Context context;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context=context;
        scaleDetector = new ScaleGestureDetector(context,new ScaleListener());
        matrix.setTranslate(1f,1f);
        matrixValues=new float[9];
        setImageMatrix(matrix);
        // The MATRIX scale type is what makes setImageMatrix take effect; onMeasure replaces the
        // translate set above.
        setScaleType(ScaleType.MATRIX);


        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The detector sees the event first, so a scale beginning here sets touchMode to 2
                // before the switch below.
                scaleDetector.onTouchEvent(motionEvent);
                matrix.getValues(matrixValues);
                float x=matrixValues[Matrix.MTRANS_X];
                float y=matrixValues[Matrix.MTRANS_Y];
                PointF currentTouch=new PointF(motionEvent.getX(),motionEvent.getY());

                switch (motionEvent.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(motionEvent.getX(),motionEvent.getY());
                        startTouch.set(lastTouch);
                        touchMode=1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(motionEvent.getX(),motionEvent.getY());
                        startTouch.set(lastTouch);
                        touchMode=2;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode=0;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // A single finger pans only once zoomed in. In mode 2, the motion of the
                        // first pointer pans during a pinch.
                        if ((touchMode==2)||((touchMode==1)&&(currentZoom>minZoom))) {
                            float finalX=0f, finalY=0f;
                            float delx = currentTouch.x - lastTouch.x;
                            float dely = currentTouch.y - lastTouch.y;
                            float zoomedWidth = Math.round(scaledWidth * currentZoom);
                            float zoomedHeight = Math.round(scaledHeight * currentZoom);
                            // Each axis delta is cut so the translation stays between
                            // -maxTranslate and 0, and an axis whose zoomed image is narrower than
                            // the view is not panned. For y = -50, maxTranslateY = 200 and dely =
                            // 80, y + dely is 30 > 0, so finalY = 50 and y lands on 0.
                            if (zoomedWidth < viewWidth) {
                                finalX = 0f;
                                if (y + dely > 0)
                                    finalY=-y;
                                else if (y + dely < -maxTranslateY)
                                    finalY=-(y+maxTranslateY);
                                else
                                    finalY=dely;
                            } else if (zoomedHeight < viewHeight) {
                                finalY=0f;
                                if (x + delx > 0)
                                    finalX=-x;
                                else if (x + delx < -maxTranslateX)
                                    finalX=-(x+maxTranslateX);
                                else
                                    finalX=delx;
                            } else {
                                if (x + delx > 0)
                                    finalX=-x;
                                else if (x + delx < -maxTranslateX)
                                    finalX=-(x+maxTranslateX);
                                else
                                    finalX=delx;

                                if (y + dely > 0)
                                    finalY=-y;
                                else if (y + dely < -maxTranslateY)
                                    finalY=-(y+maxTranslateY);
                                else
                                    finalY=dely;
                            }

                            matrix.postTranslate(finalX,finalY);
                            // lastTouch moves only while panning, so each delta is measured from
                            // the previous handled move.
                            lastTouch.set(currentTouch.x,currentTouch.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode=0;
                        // A release within 3 pixels of the down point on both axes, after
                        // truncation to int, counts as a tap and fires performClick.
                        int xDisplacement = (int) Math.abs(currentTouch.x - startTouch.x);
                        int yDisplacement = (int) Math.abs(currentTouch.y - startTouch.y);
                        if((xDisplacement < 3)&&(yDisplacement < 3))
                            performClick();
                        break;
                }
                setImageMatrix(matrix);
                invalidate();
                // Returning true consumes each event, so the view receives the whole gesture.
                return true;
            }
        });

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode=2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float mScaleFactor=detector.getScaleFactor();
            float origScale=currentZoom;
            // The zoom is clamped. At currentZoom 3.5, a factor of 1.5 would give 5.25, so
            // currentZoom becomes 4 and the factor 4 / 3.5 ≈ 1.143, leaving the matrix exactly at
            // maxZoom.
            currentZoom*=mScaleFactor;

            if (currentZoom>maxZoom){
                currentZoom=maxZoom;
                mScaleFactor=maxZoom/origScale;
            }else if (currentZoom<minZoom){
                currentZoom=minZoom;
                mScaleFactor=minZoom/origScale;
            }

            // The pan limits follow the new zoom before the matrix changes, so the clamping below
            // and later drags use them.
            maxTranslateX=(viewWidth*currentZoom)-viewWidth-(contentOffsetX*2*currentZoom);
            maxTranslateY=(viewHeight*currentZoom)-viewHeight-(contentOffsetY*2*currentZoom);

            // While the zoomed image still fits the view on either axis, scaling pivots on the
            // view centre; otherwise it pivots on the gesture focus. Shrinking is what can carry
            // the edges past the limits, so the translation is pulled back only when the factor is
            // below 1.
            if ((scaledWidth* currentZoom <= viewWidth)|| (scaledHeight* currentZoom <= viewHeight)){
                matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
                if (mScaleFactor < 1){
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (mScaleFactor < 1){
                        if (Math.round(scaledWidth * currentZoom) < viewWidth){
                            if (y < -maxTranslateY)
                                matrix.postTranslate(0,-(y+maxTranslateY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxTranslateX)
                                matrix.postTranslate(-(x + maxTranslateX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                if (mScaleFactor < 1){
                    if (x < -maxTranslateX)
                        matrix.postTranslate(-(x + maxTranslateX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -maxTranslateY)
                        matrix.postTranslate(0, -(y + maxTranslateY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fits the bitmap, keeping its aspect ratio, and centres it. For a 1080x1920 view and a
        // 2000x1000 bitmap, scale = min(0.54, 1.92) = 0.54 and the drawn size is 1080x540. That
        // gives contentOffsetY = (1920 - 540) / 2 = 690, contentOffsetX 0, maxTranslateX 0 and
        // maxTranslateY -1380.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = (float) viewWidth / bitmapWidth;
        float scaleY = (float) viewHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Each measure pass resets zoom and pan to the fitted state.
        currentZoom = 1;
        contentOffsetY = (float) viewHeight - (scale * bitmapHeight);
        contentOffsetX = (float) viewWidth - (scale * bitmapWidth);
        contentOffsetY /= (float) 2;
        contentOffsetX /= (float) 2;
        matrix.postTranslate(contentOffsetX,contentOffsetY);

        scaledWidth = viewWidth - (2 * contentOffsetX);
        scaledHeight = viewHeight - (2 * contentOffsetY);
        maxTranslateX = (viewWidth * currentZoom) - viewWidth - (2 * contentOffsetX * currentZoom);
        maxTranslateY = (viewHeight * currentZoom) - viewHeight - (2 * contentOffsetY * currentZoom);

        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm){
        super.setImageBitmap(bm);
        bitmapWidth=bm.getWidth();
        bitmapHeight=bm.getHeight();
    }

    /**
     * The new ceiling applies from the next scale gesture; currentZoom is not clamped here.
     */
    public void setMaxZoom(float x){
        maxZoom=x;
    }


}
