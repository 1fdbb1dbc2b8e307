/*
 * Shows one expert's comment page. The header takes the avatar and name from the "bean" parcelable
 * extra, and loadExpertDetail fetches the body text and the related cases. The cases list is
 * shared with CaseAdapter, so the response appends to it and notifies the adapter. Tapping a case
 * opens CaseDetailActivity with its nid.
 */
package cn.sylatec.happycase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.happycase.MyApplication;
import cn.sylatec.happycase.R;
import cn.sylatec.happycase.adapter.CaseAdapter;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CommentExpert;
import cn.sylatec.happycase.model.CommentExpertResponse;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.happycase.network.api.HappyCaseApi;
import cn.sylatec.happycase.util.ToastUtils;
import cn.sylatec.widget.LoadMoreListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentExpertDetailActivity extends BaseActivity {
	private TextView bodyView;
	private CaseAdapter adapter;
	private List<Case> cases;
	
	private void loadExpertDetail(String nid) {
		HappyCaseApi api = ApiFactory.createApi(this);
		Call<CommentExpertResponse> call = api.getExpertCommentDetail(nid, RequestParams.getToken(),
				MyApplication.channel, RequestParams.getUserName());

		call.enqueue(new Callback<CommentExpertResponse>() {

			@Override
			public void onResponse(Call<CommentExpertResponse> call,
					Response<CommentExpertResponse> response) {
				CommentExpertResponse resp = response.body();
				// A missing body hides the progress bar explicitly; otherwise the bar stays as the
				// list's empty view until cases arrive.
				if (resp == null) {
					findViewById(R.id.progressBar).setVisibility(View.GONE);
					return;
				}
				CommentExpert info = resp.message;
				if (info != null) {
					if (!TextUtils.isEmpty(info.body)) {
						// The body is HTML, rendered into the TextView through Html.fromHtml.
						bodyView.setText(Html.fromHtml(info.body));
					}
					if (info.comment_case != null) {
						// Cases are appended to the list the adapter holds rather than replacing
						// it. notifyDataSetChanged redraws the list, and once it has items the
						// empty view is hidden.
						cases.addAll(info.comment_case);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Call<CommentExpertResponse> call, Throwable throwable) {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				ToastUtils.showToast(CommentExpertDetailActivity.this, R.string.volley_error_network);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		CommentExpert comment = getIntent().getParcelableExtra("bean");
		LoadMoreListView listView = (LoadMoreListView) findViewById(R.id.detail_comment_list);
		// The progress bar doubles as the empty view, so it shows while the case list is empty.
		listView.setEmptyView(findViewById(R.id.progressBar));
		listView.setDivider(ContextCompat.getDrawable(this, R.drawable.list_divider));
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Case item = (Case) adapterView.getItemAtPosition(position);
				// The header was added without data, so getItemAtPosition returns null for it and
				// a tap on the header does nothing.
				if (item == null) {
					return;
				}
				Intent intent = new Intent(CommentExpertDetailActivity.this, CaseDetailActivity.class);
				intent.putExtra("nid", item.nid);
				startActivity(intent);
			}
		});

		View detailHeader = getLayoutInflater().inflate(
				R.layout.comment_expert_detail_header, listView, false);
		ImageView avatar = (ImageView) detailHeader
				.findViewById(R.id.comment_expert_detail_header_avatar);
		TextView name = (TextView) detailHeader
				.findViewById(R.id.comment_expert_detail_header_name);
		bodyView = (TextView) detailHeader
				.findViewById(R.id.comment_expert_detail_header_body);
		listView.addHeaderView(detailHeader);
		listView.setHeaderDividersEnabled(false);
		cases = new ArrayList<Case>();
		adapter = new CaseAdapter(this, cases);
		listView.setAdapter(adapter);

		// The "bean" extra is required: its thumbnail, title and nid fill the header and drive the
		// request.
		Glide.with(this).load(comment.thumbnail).into(avatar);
		name.setText(comment.title);
		loadExpertDetail(comment.nid);
	}

}
