/*
 * Lays out exactly two children. The second sits in the top-right corner, and the first is inset
 * by half the second's size on every side. onMeasure records both sizes and onLayout uses them, so
 * the corner child's centre lands on the first child's top-right corner.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RightTopView extends FrameLayout {
	private int childWidth;
	private int childHeight;
	private int width;
	private int height;

	public RightTopView(Context context) {
		super(context);
	}

	public RightTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// For example, take a 200x100 view with a 40x20 corner child. The first child spans
		// (20,10)-(180,90) and the second spans (160,0)-(200,20), centred at (180,10).
		getChildAt(0).layout(childWidth / 2, childHeight / 2, width - childWidth
				/ 2, height - childHeight / 2);
		getChildAt(1).layout(width - childWidth, 0, width, childHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.getChildCount() != 2)
			throw new IllegalStateException(
					"you should have two child ,你必须拥有两个子控件");
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		childWidth = this.getChildAt(1).getMeasuredWidth();
		childHeight = this.getChildAt(1).getMeasuredHeight();

	}
}
