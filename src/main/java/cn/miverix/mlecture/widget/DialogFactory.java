/*
 * Builds a loading dialog with the Dialog_loading style and the given message. It returns the
 * dialog unshown, so the caller decides when to show and dismiss it.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.miverix.mlecture.R;

public class DialogFactory {

    /**
     * 不可取消的加载对话框
     */
    public static Dialog create(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.Dialog_loading);
        dialog.setContentView(R.layout.dialog_factory);
        ((TextView) dialog.findViewById(R.id.message)).setText(msg);
        dialog.setCancelable(false);
        return dialog;
    }
}
