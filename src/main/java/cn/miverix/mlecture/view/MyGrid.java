/*
 * Grid whose height is measured against a very large AT_MOST bound, so its measured height can
 * cover every row instead of the parent's limit.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGrid extends GridView{ 
	 
    public MyGrid(Context context){
        super(context); 
    }

    public MyGrid(Context context, AttributeSet attrs){ 
        super(context, attrs); 
    } 
    public MyGrid(Context context, AttributeSet attrs, int defStyle){ 
        super(context, attrs, defStyle); 
    } 

 @Override 
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){ 

        // Shifting by 2 keeps the size within the bits a MeasureSpec uses for size, since its top
        // two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST); 
        super.onMeasure(widthMeasureSpec, expandSpec); 

    } 
}
