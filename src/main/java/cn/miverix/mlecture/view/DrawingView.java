/*
 * Keeps a list of bitmap items, each placed by its own Matrix, and draws them in list order so
 * later items cover earlier ones. Touches follow the public mode field: in DRAG a press picks the
 * topmost item under the finger, moves it to the list's end and records an anchor, and moves shift
 * it by the finger's offset from that anchor. In DRAG_POINTER the pointer bitmap is appended on
 * press, follows the finger and is removed on release. The shared matrix field is the snapshot
 * each move is applied to, so moves replace rather than accumulate.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import cn.miverix.mlecture.R;

import java.util.ArrayList;
import java.util.List;

public class DrawingView extends View {

	private Matrix matrix;
	private DrawItem pointer,selected;
	private Context context;
	private List<DrawItem> items;

	/**
	 * 缩放和平移时的模式标志
	 */
	public enum MODE {
		DRAG, DRAG_POINTER//平移,画笔
	};
	public MODE mode = MODE.DRAG;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DrawingView(Context context) {
		super(context);

		matrix = new Matrix();		
		this.context = context;
		items = new ArrayList<DrawItem>();
		Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.zhizhen_2x);
		pointer = new DrawItem(bitmap);
	}

	/**
	 * 计算2个点之间的距离
	 * @param event
	 * @return
	 */
	private float pointerDistance(MotionEvent event) {
		// Reads pointer indices 0 and 1, so it needs at least two fingers down.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt((x * x + y * y));
	}

	/**
	 * 计算两个点的中点
	 * @param event
	 * @return
	 */
	private PointF midpoint(MotionEvent event) {
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}
	
	public void clear(){
		items.clear();
		// The pointer bitmap is recycled here and a fresh pointer made, so a later touch draws one.
		pointer.getBitmap().recycle();
		pointer = new DrawItem(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.zhizhen_2x));
		matrix.reset();
	}
	
	public void addItem(DrawItem item){
		items.add(item);
	}
	   
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();  
        paint.setStyle(Paint.Style.FILL);  
        paint.setAntiAlias(true);  
 
       // List order is paint order: the last item is drawn on top.
       for(DrawItem i : items)
       {
    	   canvas.drawBitmap(i.getBitmap(), i.matrix, paint);  
       }
    } 
	 
	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:{
			if(mode == MODE.DRAG_POINTER)
			{
				float currentX = event.getX();
				float currentY = event.getY();
				
				addItem(pointer);//画笔
				
				// The pointer just added is the item that follows the finger.
				selected = pointer;
				// For a fresh pointer the anchor is (0,0) and after clear the snapshot is
				// identity, so a finger at (300,500) with an 80-pixel-wide bitmap places it at
				// (260,380): centred horizontally and 120 pixels above the touch.
				float dx = currentX - selected.anchor.x;
				float dy = currentY - selected.anchor.y;
				selected.matrix.set(matrix);
				selected.matrix.postTranslate(dx - (int)(0.5*pointer.getBitmap().getWidth()), dy - 120);
			}
			else
			{ 
				mode = MODE.DRAG;
				
				// With nothing selected yet, the last item becomes the default target.
				if(selected == null && items.size() > 0)
				{
					selected = items.get(items.size() - 1);
				}
				
				boolean selectedNew = false;
				// The hit box uses only each matrix's scale and translation entries, so rotation
				// or skew are ignored; the loop doesn't stop at a match, so the last hit in list
				// order, the one drawn on top, wins.
				for(DrawItem i : items)
				{
					float[] values = new float[9];
					i.matrix.getValues(values);
					float transX = values[2];
					float transY = values[5];
					
					float width = values[0] * i.getBitmap().getWidth();
					float height = values[4] * i.getBitmap().getHeight();
					
					Rect rect = new Rect((int)transX,(int) transY, (int)(transX + width), (int)(transY + height));
					
					if(rect.contains((int)event.getX(), (int)event.getY())) //获取塞住point的区域
					{
						selected = i;
						selectedNew = true;
					}
				}
				// Moving the hit item to the end draws it on top and makes it win later hit tests.
				if(selectedNew)
				{
					/*
					 * 置于最上
					 */
					items.remove(selected);
					items.add(selected);
				}
				if(selected != null)
				{
			        // The snapshot is the item's matrix as the gesture starts; later moves rebuild
			        // from it.
			        matrix.set(selected.matrix);
			        selected.matrix.set(matrix);
			        selected.anchor.set(event.getX(), event.getY());
				}
			}
			postInvalidate();// 刷新界面
			break;
		}
		
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			if(mode == MODE.DRAG_POINTER)
			{
				// Removes the last item, which is the pointer appended on press as long as nothing
				// else was added mid-gesture; the identity snapshot makes the next press place the
				// pointer straight from the finger.
				items.remove(items.size() - 1); 
				matrix = new Matrix();
			}
			break;
		}
		// 主点按住或画笔拖动
		case MotionEvent.ACTION_MOVE: {

			if (mode == MODE.DRAG_POINTER) {// 画笔
				// Same offset as on press, recomputed from the snapshot each event.
				float dx = event.getX() - selected.anchor.x;
				float dy = event.getY() - selected.anchor.y;
				selected.matrix.set(matrix);
				selected.matrix.postTranslate(dx - (int)(0.5*pointer.getBitmap().getWidth()), dy - 120);
			} else if (mode == MODE.DRAG && selected != null) {//平移
				// Total offset since the press: down at (100,100) and now at (130,90) translates
				// the snapshot by (30,-10).
				float dx = event.getX() - selected.anchor.x;
				float dy = event.getY() - selected.anchor.y;
				selected.matrix.set(matrix);
				selected.matrix.postTranslate(dx, dy);
			}
			postInvalidate(); //刷新界面
			break;
		}
		default:
			break;
		}
		invalidate();
		// Returning true keeps the view receiving the MOVE and UP events of the gesture.
		return true;
	}
	

	/**
	 * 画图的元素类
	 */
		class DrawItem {
			
		private int index;
		public float offsetX = 0,offsetY = 0,angle;
		/**
		 * origin stays null unless a caller sets it; anchor always exists because ACTION_DOWN
		 * writes into it.
		 */
		public PointF origin, anchor = new PointF();
		public Matrix matrix = new Matrix();
		public Bitmap bitmap;

		public DrawItem(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public void setIndex(int index){
			this.index = index;
		}
		
		public void setMatrix(Matrix matrix){
			
			// Stores the given Matrix itself, so later changes through either reference affect
			// both.
			this.matrix = matrix;
		}

		public int getIndex(){
			return index;
		}
	}

}
