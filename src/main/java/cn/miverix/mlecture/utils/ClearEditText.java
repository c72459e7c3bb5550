/*
 * EditText that watches its own text: each change shows or hides a clear icon in the right
 * compound-drawable slot. A touch released over the right padding area while the icon is shown
 * empties the field. setShakeAnimation shakes the view through ViewAnimations.
 */
package cn.miverix.mlecture.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.miverix.mlecture.R;

/**
 * 有内容时右侧显示清除图标, 点击清空; 可左右晃动提示输入
 */
public class ClearEditText extends EditText implements TextWatcher {

    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.delete_pic);
        // Bounds must be set because setCompoundDrawables draws the drawable at its own bounds.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearIcon();
    }

    private void updateClearIcon() {
        setCompoundDrawables(null, null, length() > 0 ? clearDrawable : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable, and the hit area is the total right padding, which
        // includes the icon's width. The event is still passed to super, so focus and the cursor
        // behave as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    /**
     * 晃动输入框
     */
    public void setShakeAnimation() {
        ViewAnimations.shake(this, 5, 1000);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
