/*
 * Backs a list of contracts, showing the name, owner, customer, creation date, head image and
 * three amounts, each followed by the yuan character. remove and update match items by objectId:
 * remove drops the first match and update replaces it in place, and both refresh the view.
 * addContracts and clear change the list without a refresh. Each Holder inflates its own row
 * layout when built, so getView creates a Holder only for rows that have no recycled view.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ContractAdapter extends BaseAdapter {

	/**
	 * setDataList replaces this reference, so after that every change works on the caller's list.
	 */
	public List<ContractBean> lists = new ArrayList<ContractBean>();
	Context context;

	public ContractAdapter(Context context) {
		this.context=context;
	}

	public void clear() {
		lists.clear();
	}

	public void setDataList(List<ContractBean> newsLists) {
		this.lists = newsLists;
		notifyDataSetChanged();
	}

	public void addContracts(List<ContractBean> newsLists) {
		if (newsLists != null) {
			lists.addAll(newsLists);
		}
	}

	/**
	 * position must lie between 0 and the list size, or the list throws IndexOutOfBoundsException.
	 */
	public void add(int position,ContractBean contract){
		if(contract != null){
			lists.add(position, contract);
			notifyDataSetChanged();
		}
	}
	public void remove(ContractBean contract){
		if(contract != null){
			// The loop stops right after removing so the for-each iterator doesn't advance over a
			// structurally changed ArrayList, which would throw ConcurrentModificationException.
			// Every item's objectId must be non-null for the equals call.
			for (ContractBean c : lists) {
				if(c.getObjectId().equals(contract.getObjectId())){
					lists.remove(c);
					break;
				}
			}
			// The view is invalidated rather than changed, and this happens even when no item
			// matched.
			notifyDataSetInvalidated();
		}
	}
	
	public void update(ContractBean contract){
		if(contract!=null){
			// If no objectId matches, the list is left as is, but a refresh is still triggered.
			for (int i=0;i<lists.size(); i++) {
				if(lists.get(i).getObjectId().equals(contract.getObjectId())){
					lists.set(i, contract);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public ContractBean getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Building the Holder inflates contract_item and finds all its views through field
			// initializers, so holder.view is ready at once.
			holder = new Holder();
			convertView=holder.view;
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		ContractBean cb=getItem(position);
		
		holder.contractname_tv.setText(cb.getName());
		
		if (!StringUtils.isNullOrEmpty(cb.getHeadId())) {
			Util.updateImageView(holder.head_icon_iv, cb.getHeadId(), R.drawable.blank);
		} else {
			holder.head_icon_iv.setImageResource(R.drawable.blank);
		}
		
		// Shows the first 11 characters of the creation time; a shorter string throws
		// StringIndexOutOfBoundsException.
		holder.createtime_tv.setText(cb.getCreateTime().substring(0,11));
		holder.username_tv.setText(cb.getUsername());
		holder.customer_tv.setText(cb.getCustomerName());
		//总金额
		holder.total_account_tv.setText(cb.getNum()+"元");
		//回款金额
		holder.pay_account_tv.setText(cb.getIncome()+"元");
		//未分配回款
		holder.undistributed_amount_tv.setText(cb.getLeft()+"元");
		
		return convertView;
	}
	class Holder{
		/**
		 * Inflated with a null parent, so layout params from the row's root are not applied
		 * against the list.
		 */
		View view = LayoutInflater.from(context).inflate(
				R.layout.contract_item, null);
		ImageView head_icon_iv = (ImageView) view.findViewById(R.id.head_icon_iv);
		TextView contractname_tv = (TextView) view.findViewById(R.id.contractname_tv);
		TextView customer_tv = (TextView) view.findViewById(R.id.customer_tv);
		TextView createtime_tv = (TextView) view.findViewById(R.id.createtime_tv);
		TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
		//总金额
		TextView total_account_tv = (TextView) view.findViewById(R.id.total_account_tv);
		//回款金额
		TextView pay_account_tv = (TextView) view.findViewById(R.id.pay_account_tv);
		//未分配回款
		TextView undistributed_amount_tv = (TextView) view.findViewById(R.id.undistributed_amount_tv);
	}
}
