/*
 * Renders ValueNameDomain entries as a two-column table, with the name in one cell and the value
 * in the other, on alternating row shades. The list is fixed at construction and read directly by
 * getCount, getItem and getView, so it must be non-null.
 */
package com.norvinor.sdk.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.model.ValueNameDomain;

import java.util.List;

public class VipTableAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ValueNameDomain> domains;
	/**
	 * Both colours are fixed in the constructor: black text, and a light grey stripe on even rows.
	 */
	private final int stripeColor;
	private final int textColor;
	private final Context context;
	
	public VipTableAdapter(Context _context,List<ValueNameDomain> _domains){
		context=_context;
		inflater = LayoutInflater.from(_context);
		domains=_domains;
		textColor=Color.BLACK;
		stripeColor= Color.parseColor("#f0f2f5");
	}
	
	@Override
	public int getCount() {
		
		// Reads the list directly, so a null list passed to the constructor fails here.
		return domains.size();
	}

	@Override
	public Object getItem(int position) {
	
		return domains.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a missing view is inflated; a recycled row is reused and every field below is set
		// again.
		if(convertView==null)
		{
			convertView=this.inflater.inflate(ResourceUtil.getLayoutId(context, "aiwu_sdk_table_item"), null);
			
		}
		TableRow tableRow = convertView.findViewById(ResourceUtil.getId(context, "tr_vipRow"));
		// The cast needs the row's layout params to be MarginLayoutParams. Margins are reset on
		// every bind, with top 1 pixel and the rest 0, so all rows have the same spacing.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tableRow.getLayoutParams();  
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin=0;
		layoutParams.topMargin = 1;   
		layoutParams.bottomMargin = 0;
		tableRow.setLayoutParams(layoutParams);
		TextView level=convertView.findViewById(ResourceUtil.getId(context, "tv_vipLevel"));
		level.setText(domains.get(position).getName());
		level.setTextColor(textColor);
		TextView money=convertView.findViewById(ResourceUtil.getId(context, "tv_vipPrice"));
		money.setText(domains.get(position).getValue());
		money.setTextColor(textColor);
		// alternate row background
		if(position%2==0)
		{
			// Both branches set a colour, so a recycled view never keeps its previous shade;
			// positions 0, 2 and 4 get the stripe and 1 and 3 get white.
			level.setBackgroundColor(stripeColor); 
			money.setBackgroundColor(stripeColor);
		}else
		{
			level.setBackgroundColor(Color.WHITE);
			money.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

}
