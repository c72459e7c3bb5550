/*
 * Keeps a sketch board's pages as a list of SketchPage objects and moves between them. pageIndex
 * is 1-based, so the current page is pages.get(pageIndex - 1). Each move hands the page being left
 * to the fragment's root layout, removes its views and recycles its bitmaps, then moves the index
 * and renders the target page through restoreBeans.
 */
package cn.miverix.mlecture.bean;

import android.content.Context;

import cn.miverix.mlecture.fragment.SketchFragment;
import cn.miverix.mlecture.utils.DrawState;

import java.util.ArrayList;
import java.util.List;

public class PageHistory {
    private Context context;
    private int pageIndex = 1;
    /**
     * Changed only by newPage and discardCurrentPage; undo and redo move pageIndex within
     * 1..pageCount without changing it.
     */
    private int pageCount = 1;
    private List<SketchPage> pages;
    private SketchPage currentPage;
    private SketchPage undonePage;
    private SketchPage redonePage;
    private SketchFragment fragment;

    public PageHistory(Context context, SketchFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        pages = new ArrayList<>();
        // The list is empty here, so nothing is cleared, null goes to showPage and the first page
        // is appended.
        addPage(false);
    }

    /**
     * 将指定页交给画板显示
     */
    private void showPage(SketchPage page) {
        if (fragment != null && fragment.getRootLayout() != null) {
            fragment.getRootLayout().appendPendingBeans(page);
        }
    }

    /**
     * 从画布中清除指定页的内容及其数据
     */
    private void clearPage(SketchPage page) {
        // 移除该页所有内容的视图并回收其图像所占的内存
        if(page != null && page.components.size() > 0) {
            for (int i = 0; i < page.components.size(); i++) {
                // 等待没有绘制操作时再清理
                while (!DrawState.getInstance().drawIdle) {}
                DrawState.getInstance().canDraw = false;
                fragment.getRootLayout().removeView(page.components.get(i).getFrameLayout());
                page.components.get(i).getBitmap().recycle();
                DrawState.getInstance().canDraw = true;
            }
        }
    }


    /**
     * 添加新页面
     */
    public void newPage() {
        addPage(true);
        // For example, from page 1 of 1 with pages [A], addPage(true) inserts B at position 1,
        // giving [A, B] on page 2 of 2.
        pageIndex++;
        pageCount++;
    }


    /**
     * 添加页面
     * @param shouldReplace 为 true 时插入到当前页之后，否则追加到末尾
     */
    public void addPage(boolean shouldReplace) {
        SketchPage page  = new SketchPage(context, fragment);

        SketchPage nextPage = null;
        if (pages.size() > 0) {
            // This is the current page, which is handed over and cleared before the new page is
            // inserted.
            nextPage = pages.get(pageIndex - 1);
        }

        // 显示页
        showPage(nextPage);
        // 清除页
        clearPage(nextPage);

        if (shouldReplace) {
            pages.add(pageIndex, page);
        } else {
            pages.add(page);
        }
    }

    /**
     * 丢弃当前页，并显示前一页
     */
    public void discardCurrentPage() {
        SketchPage nextPage = null;
        if (pageIndex > 1) {
            pageIndex--;
            pageCount--;

            // 获取要移除的那一页
            if (pages.size() > 1) {
                // pageIndex was lowered already, so this is the page being discarded; for example,
                // on page 3 of [A, B, C] it is C, and B is then rendered.
                nextPage = pages.get(pageIndex);
            }

            // 显示页
            showPage(nextPage);
            // 清除页
            clearPage(nextPage);
            // 清除该页留在画板上的笔迹
            fragment.applyOperation(-1);

            // 删除当前页
            pages.remove(pageIndex);
            // 显示当前的页（之前那一页）
            currentPage = pages.get(pageIndex - 1);
            currentPage.render(currentPage);
        }
    }



    /**
     * 撤销
     */
    public void undo() {
        if (pageIndex > 1) {
            // 当前页
            undonePage = pages.get(pageIndex - 1);
            if (fragment != null && fragment.getRootLayout() != null) {
                // Unlike addPage and discardCurrentPage, undo and redo flush the page being left
                // instead of appending it.
                fragment.getRootLayout().flushPendingBeans(undonePage);
            }
            // 清除当前页
            clearPage(undonePage);
            // 渲染撤销后，显示之前的一页
            pageIndex--;
            currentPage = pages.get(pageIndex - 1);
            currentPage.render(currentPage);
        }
    }

    /**
     * 重做
     */
    public void redo() {
        if (pageIndex < pageCount) {
            redonePage = pages.get(pageIndex - 1);
            if (fragment != null && fragment.getRootLayout() != null) {
                fragment.getRootLayout().flushPendingBeans(redonePage);
            }
            // 清除当前页
            clearPage(redonePage);
            // 渲染重做后，显示下一页
            pageIndex++;
            currentPage = pages.get(pageIndex - 1);
            currentPage.render(currentPage);
        }
    }

    /**
     * 获取页总数
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * 获取当前页码
     */
    public int getPageIndex() {
        return pageIndex;
    }


}
