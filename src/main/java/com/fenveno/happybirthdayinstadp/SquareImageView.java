/*
 * An image view that always measures itself as a square a quarter of the screen width, whatever
 * size its parent offers.
 */
package com.fenveno.happybirthdayinstadp;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView
{
    int screenWidth;
    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //getting screen width
        try{
            // Any context's resources know the screen, an Activity's or not.
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            screenWidth = displaymetrics.widthPixels;
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // For example, a 1080-pixel-wide screen gives 270 x 270. If the width is unknown, it falls
        // back to a quarter of the width and height that super measured, which need not be square.
        if(screenWidth>0) setMeasuredDimension(screenWidth/4, screenWidth/4); //Snap to width
        else setMeasuredDimension(getMeasuredWidth()/4, getMeasuredHeight()/4);
    }
}
