/*
 * Shows MoneyLogEntity records as list rows, each with a name, a signed amount and a time. setLogs
 * swaps in a new list and refreshes. getView reuses rows through MoneyLogViewHolder and formats
 * each field on every bind.
 */
package com.norvinor.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.model.MoneyLogEntity;
import com.norvinor.sdk.presenter.NormalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoneyLogAdapter extends BaseAdapter { 
	private Activity activity;
	/**
	 * Starts empty so the list shows no rows before setLogs is called.
	 */
	private List<MoneyLogEntity> logs=new  ArrayList<MoneyLogEntity>() ;
	private LayoutInflater inflater;

	public MoneyLogAdapter(Activity _activity) {         
		activity = _activity;    
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
	} 
 
	/**
	 * A null argument keeps the current rows; otherwise the caller's list becomes the backing list
	 * as is.
	 */
	public void setLogs(List<MoneyLogEntity> _logs) {          
		if (_logs != null) { 
			logs = _logs;    
			notifyDataSetChanged();            
		} 
	} 

	@Override    
	public int getCount() {     
		return logs != null ? logs.size() : 0;     
	}  

	@Override  
	public Object getItem(int position) {   
		return logs != null ? logs.get(position) : null;  
	}  

	@Override    
	public long getItemId(int position) {  
		// Every row reports id 0.
		return 0;   
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {     
		MoneyLogViewHolder holder;     
		// A fresh row is inflated and its views cached in the tag; a recycled row reuses them.
		if (convertView == null) {    
			holder = new MoneyLogViewHolder();  
			convertView = inflater.inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_money_item_record"), null);   
			holder.nameView = convertView.findViewById(ResourceUtil.getId(activity, "recordName"));   
			holder.amountView = convertView.findViewById(ResourceUtil.getId(activity, "Amount"));   
			holder.timeView=convertView.findViewById(ResourceUtil.getId(activity, "Time"));  
			convertView.setTag(holder);    
		} else {    
			holder = (MoneyLogViewHolder) convertView.getTag();      
		}
		MoneyLogEntity entity=logs.get(position);  
		String recordName = entity.getRecordName();  
		// A non-empty pay type is appended in parentheses, giving "name(type)".
		if (!NormalUtil.isEmpty(entity.getPayType())) {
			recordName+= "(" + entity.getPayType() + ")";
		}     
		holder.nameView.setText(recordName);
		// Positive amounts get a "+ " prefix, so 50 shows "+ 50". Zero and negatives print as they
		// are, such as "0" and "-20".
		if (entity.getAmount()> 0) {
			holder.amountView.setText("+ " + entity.getAmount());          
		} else {           
			holder.amountView.setText(entity.getAmount()+"");
		} 
		// The same pattern is used to parse and to format, so a parsed value prints back in the
		// same layout.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINESE);
		try  
		{     
			// parse() stops after the pattern, so trailing seconds are ignored and the time shows
			// to the minute. On failure the record's own text is shown as it came.
			Date date = formatter.parse(entity.getTimeText()); 
			holder.timeView.setText(formatter.format(date));  
		}catch(Exception ex)
		{
			holder.timeView.setText(entity.getTimeText());
		}
		return convertView;    
	} 


	static class MoneyLogViewHolder {    
		TextView nameView; 
		TextView amountView;  
		TextView timeView; 
	}  
}
