/*
 * Shows the saved items of one kind in a list and lets the user open or remove them. The kind
 * comes as an int in the arguments bundle; onActivityCreated reads it, and loadCollects fetches
 * the matching items from CollectManager into a new CollectAdapter. A tap opens one of three
 * detail screens chosen by that kind, and a long press asks for confirmation before calling
 * CollectManager.removeCollect. The list is rebuilt whenever an UpdateCollectEvent arrives; the
 * fragment is subscribed to the default EventBus from onCreate until onDestroy.
 */
package cn.sylatec.happycase.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylatec.happycase.R;
import cn.sylatec.happycase.activity.ArticleDetailActivity;
import cn.sylatec.happycase.activity.CaseDetailActivity;
import cn.sylatec.happycase.activity.ChallengeDetailActivity;
import cn.sylatec.happycase.adapter.CollectAdapter;
import cn.sylatec.happycase.model.CollectBean;
import cn.sylatec.happycase.model.UpdateCollectEvent;
import cn.sylatec.happycase.util.CollectManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class CollectListFragment extends Fragment {
	/**
	 * Selects the detail screen for a tap (1 case, 2 challenge, 3 article) and the collection to
	 * read and remove from; it is 0 until onActivityCreated sets it.
	 */
	private int type;
	private ListView listView;

	/**
	 * The type is stored in the arguments bundle under "type" and read back with the same key in
	 * onActivityCreated.
	 */
	public static CollectListFragment newInstance(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		CollectListFragment fragment = new CollectListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.info_more, container, false);
		listView = (ListView) view.findViewById(R.id.info_more_list);
		TextView infoText = (TextView) view.findViewById(R.id.store_list_text);
		// The empty view is shown while no adapter is set and whenever the adapter holds no items,
		// so it also covers the moment before loadCollects first runs.
		listView.setEmptyView(infoText);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CollectBean bean = (CollectBean) parent
						.getItemAtPosition(position);
				// Each case sends the item's collectId under "nid". Any type other than 1, 2 or 3
				// matches no case, so the tap does nothing.
				switch (type) {
				case 1: {
					Intent intent = new Intent(getActivity(),
							CaseDetailActivity.class);
					intent.putExtra("nid", bean.collectId);
					startActivity(intent);
				}
					break;
				case 2: {
					Intent intent = new Intent(getActivity(),
							ChallengeDetailActivity.class);
					intent.putExtra("nid", bean.collectId);
					startActivity(intent);
				}
					break;
				case 3: {
					Intent intent = new Intent(getActivity(),
							ArticleDetailActivity.class);
					intent.putExtra("nid", bean.collectId);
					startActivity(intent);
				}
					break;
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Final so the dialog's button listener, which runs later, can still reach the
				// pressed item.
				final CollectBean bean = (CollectBean) parent.getItemAtPosition(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("确定要取消此收藏吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Uses the same type as the list, so the item is removed from the
								// collection this list shows. The list itself is not reloaded
								// here; only onEvent reloads it.
								CollectManager.removeCollect(getContext(), type, bean.collectId);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Does nothing beyond the dialog's own dismissal when the button is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				
				// Returning true consumes the long press, so the ListView does not also fire the
				// click listener and open the detail screen.
				return true;
			}
		});
		
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This registration must stay paired with the unregister in onDestroy, or the fragment
		// keeps receiving events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here, not in onCreateView, but the click listeners read the field when a tap
		// happens, so they see this value.
		type = getArguments().getInt("type");
		loadCollects();
	}

	/**
	 * Builds a new adapter each time instead of updating the old one. It needs listView from
	 * onCreateView, which is why it first runs from onActivityCreated.
	 */
	private void loadCollects() {
		List<CollectBean> collects = CollectManager.getCollectList(getContext(), type);
		CollectAdapter adapter = new CollectAdapter(getActivity(), collects);
		listView.setAdapter(adapter);
	}
	
	/**
	 * With EventBus's default thread mode the handler runs on the posting thread. Because it
	 * replaces the list's adapter, the event is expected to be posted from the main thread.
	 */
	@Subscribe
	public void onEvent(UpdateCollectEvent event) {
		loadCollects();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
