/*
 * Binds VideoEntity items to rows of the item_video layout, showing title, description, red price,
 * a creation-time line and a view count. getView inflates a layout only when none is passed in,
 * storing a ViewHolder as its tag for later reuse.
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

import com.example.entity.VideoEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;

import java.util.List;

/**
 * 视频列表的adapter
 * 
 * 
 */
public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private List<VideoEntity> list;
	private ViewHolder viewHolder;

	public VideoListAdapter(Context context, List<VideoEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Hands back the adapter's own list field rather than a copy, so changes to it need
	 * notifyDataSetChanged.
	 */
	public List<VideoEntity> getVideoEntity() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoEntity videoEntity = list.get(position);
		// A non-null convertView is a row built earlier by this method, so its tag holds a
		// ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_video, null);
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
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		// The creation time goes through MyMessage.dateDistance. The count is wrapped as 阅览N次,
		// e.g. 25 gives 阅览25次.
		viewHolder.videoCreattime_tv.setText(MyMessage.dateDistance(videoEntity.getCreattime()));
		viewHolder.videoExplan_tv.setText(videoEntity.getExplain());
		viewHolder.videoLooktimes_tv.setText("阅览" + videoEntity.getLooktimes()
				+ "次");
		viewHolder.videoPrice_tv.setText(videoEntity.getPrice() + "元");
		// Color.parseColor turns #ff0000 into opaque red on each bind.
		viewHolder.videoPrice_tv.setTextColor(Color.parseColor("#ff0000"));
		viewHolder.videotitle_tv.setText(videoEntity.getTitle());
		return convertView;
	}

	class ViewHolder {
		// item_video
		ImageView img_iv;
		private TextView videotitle_tv;
		private TextView videoExplan_tv;
		private TextView videoCreattime_tv;
		private TextView videoPrice_tv;
		private TextView videoLooktimes_tv;

	}

}
