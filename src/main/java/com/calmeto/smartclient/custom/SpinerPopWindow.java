/*
 * Shows a list in a wrap-content, focusable popup with a transparent background and passes item
 * taps to the caller's OnItemClickListener. Each row's text comes from the item's toString(), or,
 * when the popup is constructed with flag true, from Popbean.getName() after a cast. The list is
 * held by reference, so the adapter reads its current size and items each time it binds.
 */
package com.calmeto.smartclient.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.Popbean;

import java.util.List;

public class SpinerPopWindow<T> extends PopupWindow{

	/**
	 * True means each item is expected to be a Popbean; the three-argument constructor leaves it
	 * false, so rows use toString().
	 */
	private boolean flag;
	private LayoutInflater inflater;
	private ListView mListView;
	/**
	 * Assigned directly and not copied, so changes to the caller's list appear once the adapter is
	 * refreshed.
	 */
	private List<T> list;
	private MyAdapter mAdapter;
	
	
	
	public SpinerPopWindow(Context context,List<T> list,OnItemClickListener clickListener) {
		super(context);
		inflater=LayoutInflater.from(context);
		this.list=list;
		init(clickListener);
	}

	public SpinerPopWindow(Context context,List<T> list,OnItemClickListener clickListener,boolean flag) {
		super(context);
		inflater=LayoutInflater.from(context);
		this.list=list;
		this.flag=flag;
		init(clickListener);
	}
	
	private void init(OnItemClickListener clickListener ) {
		View view=inflater.inflate(R.layout.spiner_window_layout2, null);
		
		setContentView(view);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
	     setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	     setFocusable(true);
	     
	     // Fully transparent, so only the list layout's own background shows.
	     ColorDrawable dw = new ColorDrawable(0x00);
	     setBackgroundDrawable(dw);

	     mListView=(ListView) view.findViewById(R.id.listview);
	     mListView.setAdapter(mAdapter=new MyAdapter());
	     // The listener receives the row position, which indexes this same list.
	     mListView.setOnItemClickListener(clickListener);
	     
	}
	
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			
			return  list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an item's id changes when items before it are added or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles row views: a new row is inflated and its holder tagged once, and later
			// binds reuse that tag.
			if (convertView==null) {
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.spiner_item_layout2, null);
				holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			if (flag) {
				Popbean popbean;
				try {
					// A non-Popbean item throws ClassCastException, which is caught and printed,
					// and the row keeps whatever text its view already had.
					popbean = (Popbean) getItem(position);
					holder.tvName.setText(popbean.getName());
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}else {
				// Needs a non-null item, because toString() is called on it directly.
				holder.tvName.setText(getItem(position).toString());
			}
			
			return convertView;
		}
		
	}
	
	
	private class ViewHolder{
		private TextView tvName;
	}
	
}
