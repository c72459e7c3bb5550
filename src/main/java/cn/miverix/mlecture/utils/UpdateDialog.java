/*
 * Shows the new-version prompt with the given tip in one of two forms. The forced form can only be
 * left through the update button. The optional form can be dismissed for the rest of the day. Both
 * forms share one listener, which opens updateUrl in whatever app handles a VIEW intent.
 */
package cn.miverix.mlecture.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

/**
 * 版本更新提示
 */
public class UpdateDialog {

    private Context context;
    private String updateUrl;
    private String tip;

    /**
     * The context should be an Activity. AlertDialog needs its window, and startActivity from any
     * other context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public UpdateDialog(Context context, String updateUrl, String tip) {
        this.context = context;
        this.updateUrl = updateUrl;
        this.tip = tip;
    }

    private DialogInterface.OnClickListener update = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        }
    };

    /**
     * 强制更新: 不可取消, 只有更新按钮
     */
    public void showForceUpdate() {
        // Clicking the update button still dismisses the dialog, as AlertDialog buttons do.
        new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(tip).setCancelable(false)
                .setPositiveButton("立即更新", update).show();
    }

    /**
     * 可选更新: 选择以后再说时记下今天, 当天不再提示
     */
    public void showOptionalUpdate() {
        new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(tip)
                .setPositiveButton("立即更新", update)
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Today is stored under "updateDate" as its yyyyMMdd digits parsed into a
                        // long, so a later day always gives a larger number.
                        AppPrefs.putValue(context, "updateDate", Long.parseLong(DateUtils.format(new Date(), "yyyyMMdd")));
                    }
                }).show();
    }
}
