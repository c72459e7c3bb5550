/*
 * Serializable description of one image folder, exposing its fields both publicly and through
 * getters and setters.
 */
package cn.miverix.mlecture.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 文件夹实体类
 */
public class PhotoUpImageBucket implements Serializable {
    // 图片的数量
    public int count = 0;
    // 文件夹的名称
    public String bucketName;
    // 封装所有图片的list
    public List<PhotoUpImageItem> imageList;

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Returns the stored count, which starts at 0 and is not derived from imageList.
     */
    public int getCount() {
        return count;
    }

    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageList(List<PhotoUpImageItem> imageList) {
        this.imageList = imageList;
    }



}
