/*
 * Holds one media-library image: its id and absolute path as filled in by the album loader, plus a
 * selection flag that starts false.
 */
package cn.miverix.mlecture.bean;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class PhotoUpImageItem implements Serializable {
    // 图片ID
    public String imageId;
    // 图片的绝对路径
    public String imagePath;
    // 是否被选择
    public boolean selected = false;

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
