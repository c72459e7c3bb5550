/*
 * One sketch board page: a public list of ComponentModel items, which PageHistory walks when
 * clearing it, and the fragment that renders it.
 */
package cn.miverix.mlecture.bean;

import android.content.Context;

import cn.miverix.mlecture.fragment.SketchFragment;

import java.util.ArrayList;
import java.util.List;

public class SketchPage {
    public List<ComponentModel> components;
    private Context context;
    private SketchFragment fragment;

    public SketchPage(Context c, SketchFragment f) {
        context = c;
        fragment = f;
        components = new ArrayList<>();
    }

    /**
     * 渲染指定页
     */
    public void render(SketchPage page){
        // Restores the page passed in, not this one; PageHistory passes the page itself.
        fragment.getRootLayout().restoreBeans(page);
    }
}
