/*
 * Lists Wi-Fi scan results, one row each, showing the network name, its security capabilities as
 * formatted by AppUtil.getWifiCapcbilities, and a signal icon chosen from the measured strength.
 * Rows reuse their views through a ViewHolder kept in the view tag.
 */
package com.lannovik.acsp.software.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.util.AppUtil;

import java.util.ArrayList;

public class WifiAdapter extends BaseAdapter
{
	private ArrayList<ScanResult> list;
	private Context context;

	public WifiAdapter(Context context,ArrayList<ScanResult> list) 
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() 
	{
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
		// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_item, null);

			holder = new ViewHolder();

			holder.text_wifiitem_name = (TextView) convertView.findViewById(R.id.text_wifiitem_name);
			holder.text_wifiitem_capcbilities = (TextView) convertView.findViewById(R.id.text_wifiitem_capcbilities);
			holder.img_wifiitem_level = (ImageView) convertView.findViewById(R.id.img_wifiitem_level);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text_wifiitem_name.setText(list.get(position).SSID);
		holder.text_wifiitem_capcbilities.setText(AppUtil.getWifiCapcbilities(list.get(position).capabilities));
		//信号强度
		int nSigLevel = WifiManager.calculateSignalLevel(list.get(position).level, 100);
		// The bands are uneven: under 20 gives one bar, 20 to 59 two, 60 to 69 three, 70 to 84
		// four, and 85 and up five.
		if(nSigLevel<20){
			holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_one);
		}
		else if(nSigLevel<60)
		{
		    holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_two);
		}
		else if(nSigLevel<70)
		{
		    holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_three);
		}
		else if(nSigLevel<85)
		{
		    holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_four);
		}
		else if(nSigLevel<101)
		{
		    holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_five);
		}
		else
		{
		    holder.img_wifiitem_level.setImageResource(R.drawable.img_wifisignal_one);
		}
		return convertView;
	}

	public final class ViewHolder
	{
		private TextView text_wifiitem_name;
		private TextView text_wifiitem_capcbilities;
		private ImageView img_wifiitem_level;
	}
	public ViewHolder holder;
}
