/*
 * Holds a zoom factor and a pan offset, each clamped when changed through zoomBy or pan, and
 * applies them in onDraw before the image draws. The setters skip clamping and do not redraw.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MagicImageView extends ImageView{

	float scale = 1.0f, disX = 0.0f, disY = 0.0f;
	
	public MagicImageView(Context context, AttributeSet attr){
		super(context, attr);
	}
	
	public void zoomBy(float len)
	{
		// Zoom is multiplicative: at 1.5, zoomBy(2) gives 3, clamped to 2.
		scale *= len;
		if(scale >= 2.0f) scale = 2.0f;
		if(scale <= 0.5) scale = 0.5f;
		invalidate();
	}
	
	public void pan(float dx, float dy){
		disX += dx;
		disY += dy;
		
		// Pan stays within ±400 horizontally and ±200 vertically, accumulated across calls.
		if(disX >= 400) disX = 400;
		else if(disX <= -400) disX = -400;
		
		if(disY >= 200) disY = 200;
		else if(disY <= -200) disY = -200;
		
		invalidate();
	}
	
	public float getDisX(){
		return disX;
	}
	
	public float getDisY(){
		return disY;
	}
	
	public float getScale(){
		return scale;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		Matrix matrix = new Matrix();
		// Maps (x,y) to (scale·x + disX, scale·y + disY), so the pan is in screen pixels, not
		// scaled.
		matrix.setValues(new float[] { scale * 1.0f, 0.0f, disX, 0.0f,
				scale * 1.0f, disY, 0.0f, 0.0f, 1.0f });
		// concat adds the pan and scale to the transform the parent applied, before the image is
		// drawn.
		canvas.concat(matrix);
		super.onDraw(canvas);
	}
	
	public void setDisX(float disX){
		this.disX = disX;
	}
	
	public void setDisY(float disY){
		this.disY = disY;
	}
	
	public void setScale(float s){
		scale = s;
	}
}
