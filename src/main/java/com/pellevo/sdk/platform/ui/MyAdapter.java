/*
 * Backs a list of the locally stored accounts. Each row shows one user name and marks the row
 * whose name matches the text in the currentAccount field. A row's delete button removes that
 * account from the database and the list, refreshes the list and clears the field.
 */
package com.pellevo.sdk.platform.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevo.sdk.db.SDKDBManager;
import com.pellevo.sdk.db.User;
import com.pellevo.sdk.utils.SDKUtils;

import java.util.List;

public class MyAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, so a delete removes the entry from the caller's data as well.
	 */
	List<User> list = null;
	Context mContext = null;
	EditText currentAccount = null;
	public MyAdapter(Context context , List<User> list , EditText currentAccount){
		this.mContext = context;
		this.list = list;
		this.currentAccount = currentAccount;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's position, so the ids of later rows shift after a delete.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		// rows are always inflated anew so the selection mark is recomputed for every position
		if(true){
			convertView = LayoutInflater.from(mContext).inflate(SDKUtils.getResLayoutId(mContext, "user_item"), null);
			holder = new MyHolder();
			holder.textView = (TextView) convertView.findViewWithTag("account_textview");
			holder.imageView = (ImageView) convertView.findViewWithTag("account_icon");
			holder.delButton = (ImageView) convertView.findViewWithTag("account_del");
			convertView.setTag(holder);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SDKUtils.getDimenValue(mContext, "user_item_height"));
			convertView.setLayoutParams(params);
			// The match is checked when the row is inflated. For example, if the field holds
			// "alice", only the alice row gets the selection drawable and every other row is
			// transparent.
			if(currentAccount.getText().toString().equals(list.get(position).getUserName())){
				holder.imageView.setBackgroundResource(SDKUtils.getDrawableId(mContext, "sdk_select_account"));
			}else{
				holder.imageView.setBackgroundColor(Color.TRANSPARENT);
			}
		}else{
			holder = (MyHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position).getUserName());
		// The listener keeps the position it had when the row was bound. After a remove,
		// notifyDataSetChanged rebinds the rows so the remaining ones get fresh positions.
		holder.delButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SDKDBManager.getInstance().creatDB(mContext);
				// The name has to be read from the list before the remove below, because the
				// remove shifts every later entry down one position.
				SDKDBManager.getInstance().deleteAccount(list.get(position).getUserName());
				list.remove(position);
				MyAdapter.this.notifyDataSetChanged();
				// Clearing the field means no row matches the selection check the next time the
				// rows are rebound.
				currentAccount.setText("");
			}
		});
		return convertView;
	}
	
	class MyHolder{
		public TextView textView;
		public ImageView imageView;
		public ImageView delButton;
	}

}
