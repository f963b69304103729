/*
 * Shows the user's recharge history in a list and reloads it whenever the wallet changes.
 * onCreateView builds the views, registers a broadcast receiver and a wallet listener, and starts
 * the first request. RechargeManager answers through the handler, which refills the shared records
 * list and tells the adapter to redraw. The records list is the adapter's only data source; the
 * handler, the receiver and onChange all clear or refill it. onDestroyView must undo both
 * registrations made in onCreateView.
 */
package com.gartalia.vrlauncher.action.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartalia.vrlauncher.StoreApplication;
import com.gartalia.vrlauncher.manager.RechargeManager;
import com.gartalia.vrlauncher.model.RechargeHistory;
import com.gartalia.vrlauncher.model.VOPrice;
import com.gartalia.vrlauncher.view.EmptyView;
import com.valrador.vrstore.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RechargeRecordFragment extends Fragment implements StoreApplication.OnWalletChangeListener {
	private ListView listView;
	private EmptyView emptyView;
	private View rootView;
	private RecordAdapter adapter;
	/**
	 * Backing list read by RecordAdapter. Each reload empties it, so the list shows no rows while
	 * a request is pending.
	 */
	private List<RechargeHistory.Recharge> records;
	private WalletChangeReceiver receiver;
	
	/**
	 * Created in onCreateView on the main thread, so handleMessage runs on that thread and may
	 * touch views; msg.obj carries the RechargeHistory result.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_purchase_record, container, false);
		
		receiver = new WalletChangeReceiver();  
        IntentFilter filter = new IntentFilter("com.gartalia.sweedee.USER_WALLET_CHANGE_ACTION");  
        // From API 33 the flagged overload with RECEIVER_NOT_EXPORTED is used, which limits
        // delivery to broadcasts from this app; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
        	getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	getActivity().registerReceiver(receiver, filter);
        }
        // Paired with removeListener in onDestroyView, so the listener lives as long as the view
        // does.
        StoreApplication.walletManager.addListener(this);
		
		emptyView = (EmptyView) rootView.findViewById(R.id.rl_empty_tip);

		listView = (ListView) rootView.findViewById(R.id.listview);

		records = new ArrayList<RechargeHistory.Recharge>();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reply can arrive after the fragment has been detached; returning here leaves
				// a detached fragment's views untouched.
				if (!isAdded()) return;
				RechargeHistory history = (RechargeHistory) msg.obj;
				records.clear();
				// A null history or null data leaves the list empty, which then shows the Empty
				// state instead of Loading.
				if (history != null && history.data != null) {
					records.addAll(history.data);
				}
				adapter.notifyDataSetChanged();
				emptyView.setState(records.isEmpty() ? EmptyView.ViewState.Empty : EmptyView.ViewState.Gone);
			}
		};
		adapter = new RecordAdapter(getActivity());
		listView.setAdapter(adapter);

		// Loading stays visible until the handler reports the result and switches to Empty or
		// Gone.
		emptyView.setEmptyText(R.string.no_recharge_record_tip).setEmptyImage(R.drawable.ic_paypal_history).setState(EmptyView.ViewState.Loading);
		
		loadRecords();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		StoreApplication.walletManager.removeListener(this);
	}
	
	private void loadRecords() {
		// The result is delivered to handler, which replaces the whole contents of records.
		RechargeManager.getInstance().requestRechargeHistory(2,1,1000,handler);
	}

	class RecordAdapter extends BaseAdapter {
		LayoutInflater inflater;
		SimpleDateFormat dateFormat;
		@SuppressLint("SimpleDateFormat")
		public RecordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// createTime is read as epoch milliseconds and shown as year-month-day hour:minute in
			// the device's default time zone.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			dateFormat.setTimeZone(TimeZone.getDefault());
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return getRecharge(position);
		}
		
		public RechargeHistory.Recharge getRecharge(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position doubles as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recharge_record_item, parent, false);
				holder = new ViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
				holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			RechargeHistory.Recharge record = getRecharge(position);
			holder.dateView.setText(dateFormat.format(new Date(record.createTime)));
			// Virtual-currency amounts go unchanged into the present_money pattern. Other
			// currencies are in cents, so amount 1250 with symbol $ prints as "$ 12.5".
			if(record.currencyId == VOPrice.VIRTUAL_CURRENCY_ID) {
				holder.amountView.setText(MessageFormat.format(getString(R.string.present_money), record.amount));
			}else{
				// 金额以分为单位
				holder.amountView.setText(record.symbol + " " + (float)record.amount/100);
			}
			return convertView;
		}
		
		class ViewHolder {
			public TextView dateView;
			public TextView amountView;
		}
	}
	
	@Override
	public void onChange(boolean selfChange, StoreApplication.OnWalletChangeListener.ChangeInfo info) {
		// Only self-initiated changes trigger a reload. adapter is null until onCreateView has
		// run, and emptyView is not yet set either.
		if (selfChange && adapter != null) {
			records.clear();
			adapter.notifyDataSetChanged();
			emptyView.setState(EmptyView.ViewState.Loading);
			loadRecords();
		}
	}
	
	public class WalletChangeReceiver extends BroadcastReceiver {  
	  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // Runs the same reset-and-reload as onChange, triggered by the wallet-change broadcast
	        // instead of the listener.
	        if (intent.getAction().equals("com.gartalia.sweedee.USER_WALLET_CHANGE_ACTION")) {
	        	records.clear();
	        	adapter.notifyDataSetChanged();
	        	emptyView.setState(EmptyView.ViewState.Loading);
				loadRecords();
	        }  
	    }  
	}
}
