/*
 * Event object carrying the chosen bitmaps. It keeps the caller's list itself, so later changes to
 * that list show through getMsg.
 */
package cn.miverix.mlecture.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * EventBus 事件: 选好的图片, 由画板插入。
 */
public class getphoto {

    private ArrayList<Bitmap> msg;

    public getphoto(ArrayList<Bitmap> msg) {
        this.msg = msg;
    }

    public ArrayList<Bitmap> getMsg() {
        return msg;
    }
}
