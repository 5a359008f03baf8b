/*
 * Builds a modal prompt with a title and one confirm button, wrapping an Android Dialog behind
 * chained setters. builder() must run first, because it creates the Dialog from the layout and
 * finds the title and button views. Every other setter and show() use those fields, so calling
 * them before builder() dereferences null. A typical chain is builder(), setTitle,
 * setPositiveButton, then show.
 */
package cn.synelia.sdk.auth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.synelia.sdk.auth.R;

//提示对话框：标题和一个确定按钮
public class TUIKitDialog {

    private Context mContext;
    private Dialog dialog;
    private TextView tv_title;
    private Button btn_pos;

    public TUIKitDialog(Context context) {
        this.mContext = context;
    }

    public TUIKitDialog builder() {
        dialog = new Dialog(mContext, R.style.TUIKitDialogStyle);
        dialog.setContentView(R.layout.dialog_tuikit);
        tv_title = dialog.findViewById(R.id.tv_title);
        btn_pos = dialog.findViewById(R.id.btn_pos);
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TUIKitDialog setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    //对话框宽度占屏幕宽度的比例
    public TUIKitDialog setDialogWidth(float width) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The fraction scales the screen's pixel width: 0.8 on a 1080-pixel screen gives 864. The
        // cast drops any fraction of a pixel.
        params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * width);
        dialog.getWindow().setAttributes(params);
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so the dialog closes after every
                // click.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
