/*
 * Horizontal scroll container that slides a menu in from the left. Scroll offset 0 shows the menu,
 * and offset menuWidth hides it behind the full-width content. onLayout, closeMenu and toggleMenu
 * all pick the offset from menuOpen.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单: 唯一子视图是横向排列的菜单与内容, 内容占满整个宽度, 菜单在其左侧。
 */
public class SlidingMenu extends HorizontalScrollView {

    private int menuWidth;
    private boolean menuOpen;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        // Read from the layout params, so the menu must declare an exact pixel width. The content
        // is stretched to this view's width before the children are measured.
        menuWidth = wrapper.getChildAt(0).getLayoutParams().width;
        wrapper.getChildAt(1).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after every layout, so a re-layout puts the menu back in its current open or closed
        // position without animation.
        scrollTo(menuOpen ? 0 : menuWidth, 0);
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void closeMenu() {
        menuOpen = false;
        smoothScrollTo(menuWidth, 0);
    }

    public void toggleMenu() {
        if (menuOpen) {
            closeMenu();
        } else {
            menuOpen = true;
            smoothScrollTo(0, 0);
        }
    }
}
