/*
 * Backs a list with a growing list of objects and leaves row building to a caller-set
 * ItemViewCreator. Both setData calls append to what is already held, so pages of results pile up
 * until refresh or clearAllItems empties the list.
 */
package com.pelnolio.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class EpinBaseAdapter extends BaseAdapter {

	private List<Object> items = new ArrayList<>();
	private ItemViewCreator listener = null;


	public void setListener(ItemViewCreator creator){
		listener = creator;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Requires setListener to have been called first; the creator gets the row's object
		// directly.
		return listener.createItemView(position, convertView, parent,items.get(position));
	}

	public void setData(List<?> itemList){
		if (itemList==null||itemList.size()==0)return;
		items.addAll(itemList);
		Log.w("ff","------------加载-------"+items.size());
		notifyDataSetChanged();
	}
	public void setData(List<?> itemList, int page){
		// An empty or null result is ignored only past the first page: page 2 with no rows returns
		// at once, while page 1 with null adds nothing but still redraws.
		if ((itemList==null||itemList.size()==0)&&page>1)return;
		if (itemList!=null)items.addAll(itemList);
		Log.w("ff","------------加载-------"+items.size());
		notifyDataSetChanged();
	}
	/**
	 * Clears without notifying, unlike clearAllItems, so the list keeps showing old rows until the
	 * next notify.
	 */
	public void refresh(){
		items.clear();
	}

	public List<Object> getAdapterItems(){
		return items;
		
	}
	public void clearAllItems(){
		items.clear();
		notifyDataSetChanged();
	}
	
	public void notifyAdapter(){
		this.notifyDataSetChanged();
	}

	public interface ItemViewCreator<T extends Object>{
		public View createItemView(int position, View convertView, ViewGroup parent, T obj);
	}
}
