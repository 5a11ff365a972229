/*
 * Binds second-level LevenEntity categories to grid cells that show a name and an image. If a
 * category has a non-empty cate_images, the image is loaded through FinalBitmap with the
 * class_defaut bitmap as fallback. Otherwise that bitmap is shown directly. Cells are recycled
 * through a ViewHolder kept in each view's tag.
 */
package com.elretor.distribution.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.distribution.AppApplication;
import com.elretor.distribution.R;
import com.elretor.distribution.entities.LevenEntity;
import com.elretor.distribution.utils.PromptManager;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 采购Adaper
 * 
 */
public class SecondClassAdapter extends BaseAdapter
{
	private final String TAG = "ClassBeanAdaper2";

	private Context context;
	private List<LevenEntity> list;

	private FinalBitmap fb;//采购图片工具
	private Bitmap defaultBitmap;

	public SecondClassAdapter(Context context, List<LevenEntity> list)
	{
		super();
		this.context = context;
		this.list = list;

		// The placeholder is converted once from the same resource that FinalBitmap uses as its
		// loading image, so a cell looks the same whether the image is empty or still loading.
		defaultBitmap=PromptManager.draw2Bitmap(context, R.mipmap.class_defaut);

		fb = FinalBitmap.create(context);
		// FinalBitmap shows this resource while an image is loading.
		fb.configLoadingImage(R.mipmap.class_defaut);
	}

	@Override
	public int getCount()
	{
		// The list is stored as given and must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_gv_second_purchae,
					null);
			holder.tv_second_class = (TextView) convertView
					.findViewById(R.id.tv_second_class);
			holder.iv_second_class = (ImageView) convertView.findViewById(R.id.iv_second_class) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LevenEntity levenEntity = list.get(position);

		holder.tv_second_class.setText(levenEntity.getCate_name());
		// The else branch resets the image, so a recycled cell does not keep the previous row's
		// picture when a row has no image.
		if (!TextUtils.isEmpty(levenEntity.getCate_images())) {
			fb.display(holder.iv_second_class, levenEntity.getCate_images(), defaultBitmap);
		} else {
			holder.iv_second_class.setImageBitmap(defaultBitmap);
		}

		// The same color is applied on every bind and taken from the application context, so every
		// row's name looks alike.
		holder.tv_second_class.setTextColor(AppApplication.getContext().getResources().getColor(R.color.text_black1));


		return convertView;
	}

	static class ViewHolder
	{
		public TextView tv_second_class;
		public ImageView iv_second_class ;
	}
}
