/*
 * Lists debates with both sides' counts, arguments and percentages, plus a bar for the right
 * side's share, and lets the user vote once for a side. A button click calls vote with the side
 * ("1" for the yes button, "2" for no) and the debate's current support_type. If a side is already
 * chosen, only a toast appears. Otherwise a progress dialog opens and the vote is sent with the
 * SSO token, the username, the stored channel and the platform string. A non-null debate in the
 * reply updates the matching item's support_type and refreshes the list, which redraws the button
 * states.
 */
package cn.sylatec.happycase.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.Debate;
import cn.sylatec.happycase.model.DebateResponse;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.AppHelper;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.sso.v2.SsoSessionManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DebateAdapter extends BaseListAdapter<Debate> {

    /**
     * One dialog field serves every row; it is created when a request starts and dismissed in both
     * the response and the failure callback.
     */
    private ProgressDialog progressDialog;

    public DebateAdapter(Context context, List<Debate> items) {
        super(context, items);
    }

    /**
     * Matches on nid and copies only support_type from the server's debate; the item's other
     * fields keep their old values. Only the first match is changed.
     */
    private void updateSupport(Debate debate) {
        for (Debate item : items) {
            if (item.nid.equals(debate.nid)) {
                item.support_type = debate.support_type;
                break;
            }
        }
        notifyDataSetChanged();
    }

    // supportType is the side the user already chose, if any
    private void vote(String nid, String type, String supportType) {
        // "1" and "2" mean a side is already chosen; any other value takes the default branch and
        // sends the request.
        switch (supportType) {
            case "1":
            case "2":
                ToastUtils.showToast(context, "已经支持过了");
                break;
            default:
                // The context is cast to Activity for the dialog, so this adapter must be built
                // with an Activity context.
                progressDialog = AppHelper.createProgressDialog((Activity) context);
                HappyCaseApi api = ApiFactory.createApi(context);
                api
                        .voteDebate(nid,
                                type,
                                SsoSessionManager.getInstance(context).getToken(),
                                MyApplication.channel,
                                "android",
                                SsoSessionManager.getInstance(context).getUsername())
                        .enqueue(new Callback<DebateResponse>() {
                            @Override
                            public void onResponse(Call<DebateResponse> call, Response<DebateResponse> response) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // If the body or its message is null, the dialog is still closed
                                // but no toast or update follows.
                                DebateResponse body = response.body();
                                Debate debate = body == null ? null : body.message;
                                if (debate != null) {
                                    ToastUtils.showToast(context, "发表观点成功");
                                    updateSupport(debate);
                                }
                            }

                            @Override
                            public void onFailure(Call<DebateResponse> call, Throwable t) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.debate_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.debate_list_item_title);
            holder.yesNum = (TextView) convertView.findViewById(R.id.debate_list_item_yes_num);
            holder.yesDesc = (TextView) convertView.findViewById(R.id.debate_list_item_yes_desc);
            holder.yesPercent = (TextView) convertView.findViewById(R.id.debate_list_item_yes_percent);
            holder.yesBtn = (TextView) convertView.findViewById(R.id.debate_list_item_yes_btn);
            holder.noNum = (TextView) convertView.findViewById(R.id.debate_list_item_no_num);
            holder.noDesc = (TextView) convertView.findViewById(R.id.debate_list_item_no_desc);
            holder.noPercent = (TextView) convertView.findViewById(R.id.debate_list_item_no_percent);
            holder.noBtn = (TextView) convertView.findViewById(R.id.debate_list_item_no_btn);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.debate_list_item_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Debate debate = items.get(position);
        holder.title.setText(debate.title);
        // The yes column shows the right_* fields and the no column shows the left_* fields.
        holder.yesNum.setText(debate.right_count);
        holder.yesDesc.setText(debate.right_point);
        holder.yesPercent.setText(context.getString(R.string.percent, debate.right_percent));
        holder.noNum.setText(debate.left_count);
        holder.noDesc.setText(debate.left_point);
        holder.noPercent.setText(context.getString(R.string.percent, debate.left_percent));
        // The bar runs from 0 to 100 and takes right_percent as its progress, so a debate at 70
        // percent on the right fills 70 of 100.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress(debate.right_percent);

        // "1" highlights yes and "2" highlights no; any other value shows both buttons unpressed.
        // Both buttons are set on every bind, so a recycled row never keeps another debate's
        // state.
        switch (debate.support_type) {
            case "1":
                holder.yesBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right_pre, 0, 0, 0);
                holder.noBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left_1, 0, 0, 0);
                break;
            case "2":
                holder.yesBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right_1, 0, 0, 0);
                holder.noBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left_pre, 0, 0, 0);
                break;
            default:
                holder.yesBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_right, 0, 0, 0);
                holder.noBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_left, 0, 0, 0);
                break;
        }

        // New listeners on each bind capture this row's debate object. support_type is read at
        // click time from that same object, which updateSupport changes, so a second click after a
        // successful vote only shows the toast.
        holder.yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(debate.nid, "1", debate.support_type);
            }
        });
        holder.noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(debate.nid, "2", debate.support_type);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView yesNum;
        TextView yesDesc;
        TextView yesPercent;
        TextView yesBtn;
        TextView noNum;
        TextView noDesc;
        TextView noPercent;
        TextView noBtn;
        ProgressBar progressBar;
    }
}
