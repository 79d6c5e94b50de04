/*
 * Feeds an expandable list where each group row shows a GroupBean's name and member count, and its
 * children are the Jingxiaoshangbean entries stored in the childs map under that group's id. When
 * a group's memberCount exceeds the number of loaded children, one extra load-more row is appended
 * after them. getChildrenCount, getChildType, getChild and getChildView all compare memberCount
 * with the loaded list size to tell that row apart. getLoadMorePageIndex turns the loaded count
 * into a page number, and the manage button on each group row carries its group position as a tag
 * that MyClickListener hands back to the caller.
 */
package com.calmeto.smartclient.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.smartclient.R;
import com.calmeto.smartclient.bean.GroupBean;
import com.calmeto.smartclient.bean.Jingxiaoshangbean;
import com.calmeto.smartclient.utils.L;

import java.util.List;
import java.util.Map;

public class GroupAccountExpandableAdapter extends BaseExpandableListAdapter
{
	private static final String TAG = GroupAccountExpandableAdapter.class.getName();
	
	/**
	 * View type ids returned by getChildType; each must stay within 0 to getChildTypeCount() minus
	 * one, which is 0 to 1 here.
	 */
	public static final int CHILD_TYPE_NORMAL = 0;
	public static final int CHILD_TYPE_LOADMORE = 1;
	
	private List<GroupBean> groups;
	/**
	 * Children keyed by GroupBean.id; a group with no entry has zero children and no load-more
	 * row.
	 */
	private Map<String, List<Jingxiaoshangbean>> childs;
	private Context context;
	private MyClickListener manageListener;
	
	public GroupAccountExpandableAdapter(Context context, List<GroupBean> groups, Map<String, List<Jingxiaoshangbean>> childs, MyClickListener manageListener) {
		super();
		this.groups = groups;
		this.context = context;
		this.childs = childs;
		this.manageListener = manageListener;
	}
	
	/**
	 * Derives the page number from how many children are loaded: 20 loaded gives round(2.0)=2, 15
	 * gives round(1.5)=2, and 14 gives round(1.4)=1. Returns -1 when the group is null or has no
	 * list yet; childPosition is not read.
	 */
	public long getLoadMorePageIndex(int groupPosition, int childPosition){
		long pageIndex = -1;
		GroupBean groupBean = groups.get(groupPosition);
		if(groupBean != null){
			List<Jingxiaoshangbean> jingxiaoshangbeans = childs.get(groupBean.id);
			if(jingxiaoshangbeans != null){
				pageIndex = Math.round(0.1 * jingxiaoshangbeans.size());//10条
			}
		}
		return pageIndex;
	}

	@Override
	public int getGroupCount() {
		return (groups == null) ? 0 : groups.size();
	}
	
	/**
	 * The load-more row exists only while memberCount is above the loaded size, and it sits at the
	 * index equal to that size. With memberCount 25 and 10 loaded, positions 0 to 9 are normal and
	 * 10 is load-more. Groups with no list in the map report every position as normal.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		GroupBean groupBean = groups.get(groupPosition);
		List<Jingxiaoshangbean> jingxiaoshangbeans = childs.get(groupBean.id);
		if(jingxiaoshangbeans != null){
			if(groupBean.memberCount > jingxiaoshangbeans.size()){
				if(childPosition == jingxiaoshangbeans.size()){
					return CHILD_TYPE_LOADMORE;
				} else{
					return CHILD_TYPE_NORMAL;
				}
			} else{
				return CHILD_TYPE_NORMAL;
			}
		} else{
			return CHILD_TYPE_NORMAL;
		}
	}
	
	@Override
	public int getChildTypeCount() {
		return 2;
	}

	/**
	 * Adds one for the load-more row when more members exist than are loaded, so 25 members with
	 * 10 loaded gives 11. Returns 0 for an out-of-range group position, a null map, a null group
	 * or a group without a list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition >= groups.size()) { return 0; }
		if(childs == null) { return 0; }
		GroupBean groupBean = groups.get(groupPosition);
		if(groupBean == null) { return 0; }
		List<Jingxiaoshangbean> jingxiaoshangbeans = childs.get(groupBean.id);
		if(jingxiaoshangbeans == null) { return 0; }
		if(groupBean.memberCount > jingxiaoshangbeans.size()){
			return (jingxiaoshangbeans.size() + 1);
		} else{
			return jingxiaoshangbeans.size();
		}
	}

	@Override
	public GroupBean getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * Returns null for the load-more row, so callers must check the result before using it.
	 */
	@Override
	public Jingxiaoshangbean getChild(int groupPosition, int childPosition) {
		if(getChildType(groupPosition, childPosition) == CHILD_TYPE_NORMAL){
			return childs.get(groups.get(groupPosition).id).get(childPosition);
		} else{
			return null;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Reuses the holder kept as the view's plain tag when convertView is given, and swaps the
	 * arrow drawable on isExpanded. Binding errors are caught so a row is still returned.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		
		GroupViewHolder gholder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_account_group_list, null);
			
			gholder = new GroupViewHolder();
			gholder.arrowIv = (ImageView)convertView.findViewById(R.id.iv_arrow);
			gholder.groupNameTv = (TextView)convertView.findViewById(R.id.tv_group_name);
			gholder.groupMemberCountTv = (TextView)convertView.findViewById(R.id.tv_group_member_count);
			gholder.groupMemberManageBtn = (Button)convertView.findViewById(R.id.btn_group_manage);
			
			convertView.setTag(gholder);
		} else{
			gholder = (GroupViewHolder)convertView.getTag();
		}
		
		try{
			Drawable arrowDrawable = (isExpanded) ? context.getResources().getDrawable(R.drawable.arrow_expanded) : context.getResources().getDrawable(R.drawable.arrow_unexpanded);
			gholder.arrowIv.setImageDrawable(arrowDrawable);
			
			gholder.groupNameTv.setText("" + groups.get(groupPosition).name);
			gholder.groupMemberCountTv.setText("" + groups.get(groupPosition).memberCount);
			
			// MyClickListener.onClick reads this position tag back. It is rewritten on every bind
			// because a recycled row can belong to a different group.
			gholder.groupMemberManageBtn.setTag(groupPosition);
			gholder.groupMemberManageBtn.setOnClickListener(manageListener);
		} catch(Exception e){
			L.e(TAG, "" + e.toString());
		}
		
		return convertView;
	}

	/**
	 * Child rows come in two layouts, and each holder is stored under its layout id as a keyed
	 * tag. A recycled convertView of the other layout has no tag under the needed key, so the
	 * lookup yields null and a fresh view is inflated instead of casting the wrong holder.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int childType = getChildType(groupPosition, childPosition);
		ChildViewHolder cholder = null;
		LoadMoreViewHolder lmholder = null;
		if(convertView == null){
			if(childType == CHILD_TYPE_NORMAL){
				cholder = new ChildViewHolder();
				convertView = newChildHolder(cholder);
			}
			if(childType == CHILD_TYPE_LOADMORE){
				lmholder = new LoadMoreViewHolder();
				convertView = newLoadMoreHolder(lmholder);
			}
		} else{
			if(childType == CHILD_TYPE_LOADMORE){
				lmholder = (LoadMoreViewHolder)convertView.getTag(R.layout.item_group_loadmore);
				if(lmholder == null){
					lmholder = new LoadMoreViewHolder();
					convertView = newLoadMoreHolder(lmholder);
				}
			}
			if(childType == CHILD_TYPE_NORMAL){
				cholder = (ChildViewHolder)convertView.getTag(R.layout.item_plantowner_list);
				if(cholder == null){
					cholder = new ChildViewHolder();
					convertView = newChildHolder(cholder);
				}
			}
		}
		if(childType == CHILD_TYPE_NORMAL){
			try{
				Jingxiaoshangbean jingxiaoshangbean = childs.get(groups.get(groupPosition).id).get(childPosition);
				cholder.photoIv.setImageResource(R.drawable.admin);
				cholder.statusIv.setImageResource(jingxiaoshangbean.isEnable() ? R.drawable.jingxiaoshang_status : R.drawable.jingxiaoshang_statusf);
				cholder.nameTv.setText(jingxiaoshangbean.getUser());
				cholder.typeTv.setText(jingxiaoshangbean.getTyple());
			} catch(Exception e){
				L.e(TAG, "getChildViewError:" + e.toString());
			}
		}
		// A reused load-more row is reset to show its tip text with the progress bar hidden.
		if(childType == CHILD_TYPE_LOADMORE){
			lmholder.loadMorePb.setVisibility(View.INVISIBLE);
			lmholder.loadMoreTv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Inflates a normal child row, caches its subviews in the holder and stores the holder under
	 * the layout id key that getChildView looks up.
	 */
	private View newChildHolder(ChildViewHolder cholder){
		View convertView = View.inflate(context, R.layout.item_plantowner_list, null);
		cholder.photoIv = (ImageView)convertView.findViewById(R.id.iv_photo);
		cholder.statusIv = (ImageView)convertView.findViewById(R.id.iv_status);
		cholder.nameTv = (TextView)convertView.findViewById(R.id.tv_name);
		cholder.typeTv = (TextView)convertView.findViewById(R.id.tv_type);
		cholder.groupTv = (TextView)convertView.findViewById(R.id.tv_group);
		convertView.setTag(R.layout.item_plantowner_list, cholder);
		return convertView;
	}
	
	private View newLoadMoreHolder(LoadMoreViewHolder lmholder){
		View convertView = View.inflate(context, R.layout.item_group_loadmore, null);
		lmholder.loadMorePb = (ProgressBar)convertView.findViewById(R.id.pb_loading);
		lmholder.loadMoreTv = (TextView)convertView.findViewById(R.id.tv_loadmore_tip);
		convertView.setTag(R.layout.item_group_loadmore, lmholder);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupViewHolder{
		ImageView arrowIv;//箭头
		TextView groupNameTv;//名称
		TextView groupMemberCountTv;//人数
		Button groupMemberManageBtn;//管理
	}

	private class ChildViewHolder{
		ImageView photoIv;
		ImageView statusIv;
		TextView nameTv;
		TextView typeTv;
		TextView groupTv;
	}
	
	private class LoadMoreViewHolder{
		ProgressBar loadMorePb;
		TextView loadMoreTv;
	}
	
	/**
	 * Extend this class and implement myOnClick to receive the group position of the clicked
	 * manage button. onClick casts the view's tag to Integer, so it expects views tagged the way
	 * getGroupView tags them.
	 */
	public abstract static class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			myOnClick((Integer)v.getTag(), v);
		}
		
		public abstract void myOnClick(int position, View v);
		
	}
}
