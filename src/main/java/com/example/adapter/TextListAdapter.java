/*
 * Turns a list of TextEntity items into rows of the item_text layout. The constructor initializes
 * the shared ImageLoader and builds image options once. getView recycles rows through a ViewHolder
 * stored in each row's tag and fills title, description, red price, creation time and view count.
 * It then shows either an image block or a plain description depending on whether the entity has
 * an image URL.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.entity.TextEntity;
import com.example.msc.MyMessage;
import com.example.xmdol.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

	Context context;
	List<TextEntity> list;
	ViewHolder viewHolder;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Loading, failure and empty-URI states all show the launcher icon. Downloads are cached in
	 * memory and on disk and decoded as RGB_565, two bytes per pixel.
	 */
	private DisplayImageOptions options;// 配置图片加载及显示选项

	public TextListAdapter(Context context, List<TextEntity> list) {
		this.context = context;
		this.list = list;
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(context);
		// Runs on each adapter construction; displayImage in getView relies on the loader being
		// initialized first.
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.ic_launcher)// 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的解码类型
				.build();// 构建完成
	}

	/**
	 * Exposes the live list backing the adapter; after a caller edits it, notifyDataSetChanged is
	 * needed to refresh the rows.
	 */
	public List<TextEntity> getTextEntity() {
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

		TextEntity textEntity = list.get(position);
		// Inflation and the child lookups happen only for a new row. The holder is then attached
		// with setTag so a recycled row skips them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_text, null);
			viewHolder = new ViewHolder();
			viewHolder.textExplan_haveimg_iv = (ImageView) convertView
					.findViewById(R.id.textExplan_haveimg_iv);
			viewHolder.textExplan_haveimg_tv = (TextView) convertView
					.findViewById(R.id.textExplan_haveimg_tv);
			viewHolder.textExplan_noimg_tv = (TextView) convertView
					.findViewById(R.id.textExplan_noimg_tv);
			viewHolder.textprice_tv = (TextView) convertView
					.findViewById(R.id.textprice_tv);
			viewHolder.textCreattime_tv = (TextView) convertView
					.findViewById(R.id.textCreattime_tv);
			viewHolder.textLooktimes_tv = (TextView) convertView
					.findViewById(R.id.textLooktimes_tv);
			viewHolder.texttitle_tv = (TextView) convertView
					.findViewById(R.id.texttitle_tv);
			viewHolder.textExplan_haveimg_re = (RelativeLayout) convertView
					.findViewById(R.id.textExplan_haveimg_re);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The same description is written to both text views, so it appears in whichever one the
		// image check leaves visible.
		viewHolder.textExplan_haveimg_tv.setText(textEntity.getExplain());
		viewHolder.textExplan_noimg_tv.setText(textEntity.getExplain());
		viewHolder.textprice_tv.setText(textEntity.getPrice() + "元");
		viewHolder.textprice_tv.setTextColor(Color.parseColor("#ff0000"));
		viewHolder.textCreattime_tv.setText(MyMessage.dateDistance(textEntity.getCreattime()));
		// The count is shown as 阅览N次, e.g. 12 gives 阅览12次.
		viewHolder.textLooktimes_tv.setText("阅览" + textEntity.getLooktimes()
				+ "次");
		viewHolder.texttitle_tv.setText(textEntity.getTitle());
		// An empty URL hides the image block and shows the plain text. A non-empty one starts an
		// asynchronous load into the image view. Both branches set both visibilities because a
		// recycled row may come from the other case.
		if (textEntity.getImg().length() == 0) {

			viewHolder.textExplan_haveimg_re.setVisibility(View.GONE);
			viewHolder.textExplan_noimg_tv.setVisibility(View.VISIBLE);
		} else {
			imageLoader.displayImage(textEntity.getImg(),
					viewHolder.textExplan_haveimg_iv, options);
			viewHolder.textExplan_haveimg_re.setVisibility(View.VISIBLE);
			viewHolder.textExplan_noimg_tv.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		private TextView texttitle_tv;
		private TextView textprice_tv;
		private TextView textCreattime_tv;
		private TextView textLooktimes_tv;
		ImageView textExplan_haveimg_iv;
		private TextView textExplan_haveimg_tv;
		RelativeLayout textExplan_haveimg_re;
		TextView textExplan_noimg_tv;
	}
}
