/*
 * Binds SurperVideoEntity items to rows of the item_surpervideo layout, showing title,
 * description, red price and a line built from the user's look time. getView inflates a row only
 * when none is passed in and keeps its child views in a ViewHolder set as the row's tag. On reuse
 * it takes that holder back before rebinding.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.SurperVideoEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;

import java.util.List;

/**
 * 视频列表的adapter
 * 
 * 
 */
public class SurperVideoListAdapter extends BaseAdapter {
	private Context context;
	private List<SurperVideoEntity> list;
	/**
	 * Holds only the holder of the row currently being bound; each getView call overwrites it.
	 */
	private ViewHolder viewHolder;

	public SurperVideoListAdapter(Context context, List<SurperVideoEntity> list) {
		this.context = context;
		this.list = list;
	}

	public List<SurperVideoEntity> getVideoEntity() {
		return list;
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
		// Position serves as the id, so an id does not stay with its item if items move or are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurperVideoEntity videoEntity = list.get(position);
		// Only a fresh row needs inflating and the lookups; a recycled row already carries its
		// holder as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_surpervideo, null);
			viewHolder = new ViewHolder();
			viewHolder.img_iv = (ImageView) convertView
					.findViewById(R.id.img_iv);
			viewHolder.videoPrice_tv = (TextView) convertView
					.findViewById(R.id.videoPrice_tv);
			viewHolder.videoCreattime_tv = (TextView) convertView
					.findViewById(R.id.videoCreattime_tv);
			viewHolder.videoLooktimes_tv = (TextView) convertView
					.findViewById(R.id.videoLooktimes_tv);
			viewHolder.videoExplan_tv = (TextView) convertView
					.findViewById(R.id.videoExplan_tv);
			viewHolder.videotitle_tv = (TextView) convertView
					.findViewById(R.id.videotitle_tv);
			viewHolder.videoclear_tv = (TextView) convertView
					.findViewById(R.id.videoclear_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The creation-time view is hidden on every bind. The views below are rewritten on each
		// call so a recycled row never keeps the previous item's text.
		viewHolder.videoCreattime_tv.setVisibility(View.GONE);
		viewHolder.videoExplan_tv.setText(videoEntity.getExplain());
		viewHolder.videoLooktimes_tv.setText(MyMessage.dateDistance(videoEntity.getUserLookTime()) +"浏览      ");
		viewHolder.videoPrice_tv.setText(videoEntity.getPrice() + "元");
		viewHolder.videoPrice_tv.setTextColor(Color.parseColor("#ff0000"));
		viewHolder.videotitle_tv.setText(videoEntity.getTitle());
		return convertView;
	}

	class ViewHolder {
		// item_surpervideo
		ImageView img_iv;
		private TextView videotitle_tv;
		private TextView videoExplan_tv;
		private TextView videoCreattime_tv;
		private TextView videoPrice_tv;
		private TextView videoLooktimes_tv;
		private TextView videoclear_tv;

	}

}
