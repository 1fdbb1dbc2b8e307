/*
 * Shows featured cases in a load-more list whose header is a slide banner, fetching both through
 * ApiFactory with the SSO user name. onCreateView builds the views, adds the header and starts the
 * slide request; onActivityCreated then creates the page counter, the shared case list and the
 * adapter before the first refresh. Refreshes and load-mores share loadPage, which fills the one
 * cases list the adapter reads and stops whichever indicator the request started. A slide click
 * reads type and nid back from the slider's bundle to pick a detail screen, and the banner
 * auto-scrolls only between onResume and onPause.
 */
package cn.sylatec.happycase.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.ArticleDetailActivity;
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.activity.ChallengeDetailActivity;
import cn.sylatec.happycase.activity.DebateDetailActivity;
import cn.sylatec.happycase.adapter.CaseAdapter;
import cn.sylatec.happycase.model.Case;
import cn.sylatec.happycase.model.CaseResponse;
import cn.sylatec.happycase.model.PageBean;
import cn.sylatec.happycase.model.Slide;
import cn.sylatec.happycase.model.SlideResponse;
import cn.sylatec.happycase.network.ApiFactory;
import cn.sylatec.widget.LoadMoreListView;
import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Case list with a slide banner as the list header. Supports pull-to-refresh and paged load-more.
 */
public class FeaturedCaseListFragment extends SsoBaseFragment {
	private SwipeRefreshLayout refreshLayout;
	private LoadMoreListView listView;
	private CaseAdapter adapter;

	/**
	 * Holds the current page and the total from the last usable response; created in
	 * onActivityCreated, so refresh and load-more must not run before it.
	 */
	private PageBean pageBean;
	/**
	 * The same list instance the adapter reads, so it is changed only in place.
	 */
	private List<Case> cases;

	private InfiniteIndicatorLayout indicatorLayout;
	/**
	 * Inflated with listView as parent but not attached, so the header view gets list layout
	 * params.
	 */
	private void initHeadView(LayoutInflater inflater) {
		// The header is added here in onCreateView, before onActivityCreated sets the adapter. On
		// older Android versions, adding a header after setAdapter throws.
		View headView = inflater.inflate(R.layout.main_list_headview, listView, false);
		indicatorLayout = (InfiniteIndicatorLayout) headView.findViewById(R.id.indicator_default_circle);
		listView.addHeaderView(headView);

		// Keep the pull-to-refresh gesture from stealing touches while the slider is dragged
		indicatorLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Refresh stays disabled for every event of the drag and is turned back on only at
				// ACTION_UP, or at ACTION_CANCEL when the drag is taken away.
				refreshLayout.setEnabled(false);
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						refreshLayout.setEnabled(true);
						break;
				}
				// Returning false leaves the touch to the slider itself.
				return false;
			}
		});

		// Started from onCreateView, so the slides may arrive before or after the first page of
		// cases.
		loadSlides();
	}

	/**
	 * isRefresh picks between the two request kinds: true replaces the cases and stops the swipe
	 * spinner, false appends and releases the list footer.
	 */
	private void loadPage(final boolean isRefresh, final int pageIndex) {
		ApiFactory.createApi(getContext())
				.getFeaturedCases(pageIndex, ssoAccount.getUsername())
				.enqueue(new Callback<CaseResponse>() {
					@Override
					public void onFailure(Call<CaseResponse> call, Throwable t) {
						// A failed refresh leaves the cases and the page counter untouched;
						// refresh already set the counter to 1.
						if (isRefresh) {
							refreshLayout.setRefreshing(false);
						} else {
							// Step back from the page advanced for this request, so it is asked for again.
							pageBean.setCurrent(pageIndex - 1);
							listView.onLoadMoreComplete();
						}
					}

					@Override
					public void onResponse(Call<CaseResponse> call, Response<CaseResponse> response) {
						CaseResponse result = response.body();
						// No body (an error status), or a body without message or list, leaves the
						// items and total as they were, including on refresh.
						if (result != null && result.message != null && result.message.list != null) {
							// Replaced on every usable response, refresh or load-more, so it
							// reflects the latest page received.
							pageBean.setTotal(result.message.total);
							List<Case> items = result.message.list;
							if (isRefresh) {
								// The old items are cleared only once new data has arrived, so the
								// list is not blank during a refresh.
								cases.clear();
							}
							cases.addAll(items);
						}

						// Stops whichever indicator started this request: the swipe spinner or the
						// list footer.
						if (isRefresh) {
							refreshLayout.setRefreshing(false);
						} else {
							listView.onLoadMoreComplete();
						}
						// Called on every response, even when the cases were left as they were.
						adapter.notifyDataSetChanged();
					}
				});
	}

	private void loadNextPage() {
		// On the last page nothing is fetched, but the footer is still released.
		if (pageBean.isLastPage()) {
			listView.onLoadMoreComplete();
			return;
		}

		// getNextPage runs before getCurrent is read, so the request uses the page it leaves as
		// current.
		pageBean.getNextPage();
		// For example, with page 2 current the request asks for page 3; if it fails, onFailure
		// sets the counter back to 2 and the next load-more asks for 3 again.
		loadPage(false, pageBean.getCurrent());
	}

	/**
	 * Opens a screen based on the "type" and "nid" strings a slide carries. A missing or empty
	 * type, or an unknown one, opens nothing.
	 */
	private void openSlideDetail(Bundle bundle) {
		String type = bundle.getString("type");
		String nid = bundle.getString("nid");

		// TextUtils.isEmpty also catches null, which would otherwise make the string switch throw
		// a NullPointerException.
		if (TextUtils.isEmpty(type)) return;
		switch (type) {
			case "case":
				Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
				// nid is passed as read, so a slide without one opens the screen with a null nid
				// extra.
				intent.putExtra("nid", nid);
				startActivity(intent);
				break;
			case "challenge":
				Intent intentChallent = new Intent(getActivity(), ChallengeDetailActivity.class);
				intentChallent.putExtra("nid", nid);
				startActivity(intentChallent);
				break;
			case "article":
			// These four types all open the same article screen.
			case "wenxian":
			case "coursewares":
			case "share":
				Intent intentArticle = new Intent(getActivity(), ArticleDetailActivity.class);
				intentArticle.putExtra("nid", nid);
				startActivity(intentArticle);
				break;
			case "debate":
				Intent intentDebate = new Intent(getActivity(), DebateDetailActivity.class);
				intentDebate.putExtra("nid", nid);
				startActivity(intentDebate);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		refreshLayout
				.setColorSchemeResources(R.color.app_color);
		listView = (LoadMoreListView) view.findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Because a header was added, getItemAtPosition goes through the header-wrapping
				// adapter, and position counts the banner row.
				Case caseObj = (Case) parent.getItemAtPosition(position);
				// The banner and footer rows hold no case.
				if (caseObj == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), CaseDetailActivity.class);
				intent.putExtra("nid", caseObj.nid);
				startActivity(intent);
			}
		});

		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refresh();
					}
				});
		// Fires when the list end is reached; loadNextPage decides whether anything is fetched.
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		// Runs after refreshLayout is assigned, since the slider's touch listener toggles it.
		initHeadView(inflater);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pageBean = new PageBean();
		cases = new ArrayList<Case>();
		adapter = new CaseAdapter(getActivity(), cases);
		listView.setAdapter(adapter);

		// Posted so the spinner is switched on once the layout is attached.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});

		// The request starts at once; the posted Runnable only switches the spinner on.
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so indicatorLayout is already set; loadSlides also
		// starts scrolling once its slides arrive.
		indicatorLayout.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		indicatorLayout.stopAutoScroll();
	}

	/**
	 * Pages start at 1. The next load-more then asks for page 2.
	 */
	public void refresh() {
		// The total is left as it was until the response replaces it.
		pageBean.setCurrent(1);
		loadPage(true, pageBean.getCurrent());
	}

	public void loadSlides() {
		ApiFactory.createApi(getContext())
				.getSlides(ssoAccount.getUsername())
				.enqueue(new Callback<SlideResponse>() {
					// A failed slide request leaves the banner as it is and is not retried.
					@Override
					public void onFailure(Call<SlideResponse> call, Throwable t) {
					}

					@Override
					public void onResponse(Call<SlideResponse> call, Response<SlideResponse> response) {
						SlideResponse result = response.body();
						List<Slide> slides = result != null ? result.message : null;
						// With no body (an error status) or a missing or empty slide list, the banner
						// is left untouched.
						if (slides != null && slides.size() > 0) {
							for (Slide slide : slides) {
								DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
								defaultSliderView.image(slide.image_src);
								defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
									@Override
									public void onSliderClick(BaseSliderView slider) {
										final Bundle b = slider.getBundle();
										if (b != null) {
											openSlideDetail(b);
										}
									}
								});
								defaultSliderView.getBundle().putString("title", slide.title);
								// "type" and "nid" are the keys openSlideDetail reads when this
								// slide is clicked.
								defaultSliderView.getBundle().putString("type", slide.type);
								defaultSliderView.getBundle().putString("nid", slide.nid);
								// Sliders are appended and never cleared here, so each successful
								// call adds its slides after any already in the banner.
								indicatorLayout.addSlider(defaultSliderView);
							}
							indicatorLayout.notifyDataChange();
							indicatorLayout.startAutoScroll();
						}
					}
				});
	}
}
