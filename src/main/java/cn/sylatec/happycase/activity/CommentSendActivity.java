/*
 * Lets the user write a comment and sends it when the send menu item is tapped. The intent decides
 * the route. With isInterview set, the comment goes through the SNS API's publishFeed and, on
 * success, the screen returns result 1001 and finishes. Otherwise addComment posts to the item
 * named by nid, as a reply when pid is given. That path always finishes and posts a CommentBean
 * over EventBus, which ChallengeDetailActivity adds to its comment list.
 */
package cn.sylatec.happycase.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.model.CommentBean;
import cn.sylatec.happycase.model.CommonResponse;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.AppHelper;
import cn.sylatec.happycase.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.analytics.agent.AnalyticsAgent;

/**
 * 评论发送
 */
public class CommentSendActivity extends BaseActivity {
	private EditText contentEdit;
	private String nid;
	private boolean isInterview;
	private String pid;

	/**
	 * 访谈发送评论
	 * */
	private void sendInterviewComment(final String content, String nid) {
		final ProgressDialog progressDialog = AppHelper
				.createProgressDialog(this);

		// Parameters go as a map. imageId is always sent empty, and talkId is added only when nid
		// is set.
		Map<String, String> commentParams = new HashMap<String, String>();
		commentParams.put("token", RequestParams.getToken());
		commentParams.put("ac", MyApplication.channel);
		commentParams.put("body", content);
		commentParams.put("imageId", "");
		if (!TextUtils.isEmpty(nid)) {
			commentParams.put("talkId", nid);
		}
		commentParams.put("deviceName", "android");
		commentParams.put("userName", RequestParams.getUserName());

		Call<CommonResponse> call = ApiFactory.createSnsApi(this).publishFeed(commentParams);
		call.enqueue(new Callback<CommonResponse>() {

			@Override
			public void onResponse(Call<CommonResponse> call,
					Response<CommonResponse> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				CommonResponse resp = response.body();
				// Only a successful response closes the screen with result 1001. A false success
				// or a failure just dismisses the dialog and keeps the text for another try.
				if (resp != null && resp.success) {
					ToastUtils.showToast(CommentSendActivity.this, "发布成功");
					setResult(1001);
					finish();
				}
			}

			@Override
			public void onFailure(Call<CommonResponse> call, Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void sendComment(String nid, final String content, String pid) {
		final ProgressDialog progressDialog = AppHelper
				.createProgressDialog(this);

		Map<String, String> commentParams = new HashMap<String, String>();
		commentParams.put("token", RequestParams.getToken());
		commentParams.put("ac", MyApplication.channel);
		commentParams.put("comment_body", content);
		commentParams.put("deviceName", "android");
		commentParams.put("userName", RequestParams.getUserName());
		// pid is never null here: onOptionsItemSelected passes "0" when no parent was given.
		commentParams.put("pid", pid);

		HappyCaseApi api = ApiFactory.createApi(this);
		Call<CommentBean> call = api.addComment(nid, commentParams);
		call.enqueue(new Callback<CommentBean>() {

			@Override
			public void onResponse(Call<CommentBean> call,
					Response<CommentBean> response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				CommentBean resp = response.body();
				// A missing body is replaced by a fresh CommentBean so a bean is still posted and
				// the screen still closes.
				if (resp == null) {
					resp = new CommentBean();
				}
				if (resp.success) {
					ToastUtils.showToast(CommentSendActivity.this, "发布成功");
				}
				// Posted whether or not success is true, so subscribers receive it even for a
				// rejected send.
				EventBus.getDefault().post(resp);
				finish();
			}

			@Override
			public void onFailure(Call<CommentBean> call, Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A network failure also posts an empty bean and closes, so the listening screen
				// gets an event on every outcome.
				EventBus.getDefault().post(new CommentBean());
				finish();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_send);
		nid = getIntent().getStringExtra("nid");
		isInterview = getIntent().getBooleanExtra("isInterview", false);
		pid = getIntent().getStringExtra("pid");
		// repayStr, when given, only changes the edit hint; the text itself starts empty.
		final String repayStr = getIntent().getStringExtra("repayStr");
		contentEdit = (EditText) findViewById(R.id.comment_send_edit);
		if (!TextUtils.isEmpty(repayStr)) {
			contentEdit.setHint(repayStr);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.comment_menu_send) {
			// The content is trimmed, so whitespace-only input counts as empty and shows a toast
			// instead of sending.
			String content = contentEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				if (isInterview) {
					sendInterviewComment(content, nid);
				} else {
					if (TextUtils.isEmpty(pid)) {
						sendComment(nid, content, "0");
					} else {
						sendComment(nid, content, pid);
					}
				}
			} else {
				ToastUtils.showToast(this, "输入内容不能为空");
			}
			// The send item is consumed even when nothing was sent.
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd("cn.sylatec.happycase.activity.CommentSendActivity");
		AnalyticsAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart("cn.sylatec.happycase.activity.CommentSendActivity");
		AnalyticsAgent.onResume(this);
	}
}
