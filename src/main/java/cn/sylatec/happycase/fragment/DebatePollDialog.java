/*
 * Lets the user pick one of two sides of a debate and then opens the comment screen for that side.
 * The caller supplies "left_id" and "right_id" as arguments, which onCreate reads. onCreateView
 * sets up two radio buttons with the yes button checked. onCreateDialog and onStart make the
 * window an untitled, centered, full-width dialog. The confirm button starts CommentSendActivity
 * with the chosen id and closes the dialog, and the cancel button only closes it.
 */
package cn.sylatec.happycase.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.CommentSendActivity;

/**
 * 辩论中提交时的选择投票对话框
 */
public class DebatePollDialog extends DialogFragment {
    /**
     * Sent as "nid" when the no button is checked.
     */
    private String leftId;
    /**
     * Sent as "nid" when the yes button is checked.
     */
    private String rightId;
    private RadioButton yesButton;
    private RadioButton noButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.debate_poll_dialog, container, false);
        yesButton = (RadioButton) root.findViewById(R.id.debate_poll_yes_radiobtn);
        noButton = (RadioButton) root.findViewById(R.id.debate_poll_no_radiobtn);
        TextView cancelBtn = (TextView) root.findViewById(R.id.dialog_cancel);
        TextView subBtn = (TextView) root.findViewById(R.id.dialog_sure);
        cancelBtn.setOnClickListener(clickListener);
        subBtn.setOnClickListener(clickListener);
        yesButton.setChecked(true);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments holding both keys. A missing key leaves its id null.
        Bundle args = getArguments();
        leftId = args.getString("left_id");
        rightId = args.getString("right_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be called before the dialog's content is set, which DialogFragment does after this
        // method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sets only gravity, animation and height. The width is set in onStart().
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.gravity = Gravity.CENTER;
        attrs.windowAnimations = R.style.DialogAnimation;//设置窗口动画
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置窗口高度
        dialog.getWindow().setAttributes(attrs);//设置属性

        dialog.setCanceledOnTouchOutside(true);//设置点击窗口外隐藏
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog() is null when the fragment is shown as a plain view instead of a dialog,
            // so the check guards that case.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.dialog_cancel) {
                dismiss();
            } else if (v.getId() == R.id.dialog_sure) {
                Intent intent = new Intent(getActivity(), CommentSendActivity.class);
                intent.putExtra("isInterview", false);
                // With the default selection the yes button is checked, so rightId is sent. If
                // neither button is checked, no "nid" extra is added.
                if (noButton.isChecked()) {
                    intent.putExtra("nid", leftId);
                } else if (yesButton.isChecked()) {
                    intent.putExtra("nid", rightId);
                }
                // Request code 1000 identifies the result. dismiss() follows, so the dialog closes
                // once the comment screen has been started.
                startActivityForResult(intent, 1000);
                dismiss();
            }
        }
    };
}
