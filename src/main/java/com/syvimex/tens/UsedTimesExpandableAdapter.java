/*
 * Feeds an ExpandableListView in the usage-history screen: each group row shows one day's usage
 * time, a percentage and a coloured progress bar, and each child row shows four strings. Group
 * rows read shared state from the used_times activity: daily seconds, offsets, the number of
 * decimal places, day names and the calendar fields that the click listener updates. Child rows
 * read Maps stored under the keys child1 to child4. Both view builders disable the activity's
 * list, expandable list and title while they run and enable them again before returning. Every
 * call inflates a fresh row and ignores convertView.
 */
package com.syvimex.tens;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class UsedTimesExpandableAdapter extends BaseExpandableListAdapter {
	final used_times activity;
	/**
	 * One entry per group; its size sets getGroupCount, and weekDayNames must have at least that
	 * many entries.
	 */
	List groups;  /* all groups items will be used */
	/**
	 * A list of lists: the list at index g holds the child Maps for group g.
	 */
	List children; /* two-dimensional children data model: one list of child items per group */
	private Context context;
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException when either index is out of range.
		return ((List)children.get(groupPosition)).get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}
	@Override  
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,  
    		ViewGroup parent) { 
		activity.listView.setEnabled(false);
		activity.expandableList.setEnabled(false);
		activity.titleView.setEnabled(false);
		Log.i(activity.logTag, String.format("getChildView...Gropupositon[%d]:childPosition[%d]", groupPosition, childPosition));
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call and convertView is not reused.
	    RelativeLayout rowView=(RelativeLayout)inflater.inflate(R.layout.clom__used_linebar_day, null);  
		
		// The child Maps must hold String values under child1 to child4, or these casts throw
		// ClassCastException; a missing key yields null text.
		String textDayDate = (String)((Map)getChild(groupPosition, childPosition)).get("child1");
		String textDayDateValue = (String)((Map)getChild(groupPosition, childPosition)).get("child2");	
		String freq = (String)((Map)getChild(groupPosition, childPosition)).get("child3");
		String strength = (String)((Map)getChild(groupPosition, childPosition)).get("child4");
		
		TextView dayDate = ((TextView)rowView.findViewById(R.id.DayDate));
		TextView dayDateValue = ((TextView)rowView.findViewById(R.id.DayValue));
		TextView dayDateFreq = ((TextView)rowView.findViewById(R.id.tvFreq));
		TextView dayDateStrength = ((TextView)rowView.findViewById(R.id.tvStr));
		
		dayDate.setText(textDayDate);
		dayDateValue.setText(textDayDateValue);
		dayDateFreq.setText(freq);
		dayDateStrength.setText(strength);
		
		Log.i(activity.logTag, String.format("getChildView...textDayDate[%s]:textDayDateValue[%s]", textDayDate, textDayDateValue));
		activity.listView.setEnabled(true);
		activity.expandableList.setEnabled(true);
		activity.titleView.setEnabled(true);
		
		Resources res =activity.getBaseContext().getResources();        
		// Backgrounds alternate by position: even positions get bg_white and odd ones bg_dark2, so
		// childPosition 3 is dark.
		if((childPosition %2 == 0) ) 
		{ 
             rowView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_white));  	             
		} else if((childPosition %2) != 0)
		{ 
	             rowView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_dark2));  	             
		} 
	 
        return rowView;  
	}
	
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List)children.get(groupPosition)).size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	} 
	
	@Override  
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  
		activity.listView.setEnabled(false);
		activity.expandableList.setEnabled(false);
		activity.titleView.setEnabled(false);
		Log.i(activity.logTag, String.format("getGroupView...groupPosition[%d] begin...", groupPosition));
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rowView=(RelativeLayout)inflater.inflate(R.layout.clom__used_linebar, null);
		ProgressBar progreebar =(ProgressBar)rowView.findViewById(R.id.progressBar_eng) ;
		TextView tvday = ((TextView)rowView.findViewById(R.id.tvDay));
		TextView usedTimesValue = ((TextView)rowView.findViewById(R.id.tvUsedTimes));
		TextView tvpercent =((TextView)rowView.findViewById(R.id.tvPercent));
		
		double ratioUsedTimes;
		int minutes; int seconds;
		// Both minimum and maximum fraction digits equal decimalPlaces, so whole minutes and
		// seconds also print with that many decimals; with 2 the result is "15.00 min : 0.00 sec".
		NumberFormat decimalFormat =NumberFormat.getInstance();
		decimalFormat.setMinimumFractionDigits(activity.decimalPlaces);
		decimalFormat.setMaximumFractionDigits(activity.decimalPlaces);
		// Groups before leadingNonJudgeDays show zero, and later groups read dailyUsedSeconds
		// shifted by that offset. For example, with offset 2, group 4 reads index 2, and 900
		// seconds against a lowRemainSeconds of 1800 gives 0.5, shown as 15 min 0 sec and 50%. A
		// lowRemainSeconds of zero makes the double ratio Infinity or NaN.
		if(groupPosition >= activity.leadingNonJudgeDays )
		{
			double usedtime =  activity.dailyUsedSeconds[groupPosition - activity.leadingNonJudgeDays];
			ratioUsedTimes  = usedtime / activity.lowRemainSeconds;					
			minutes = (int)(usedtime/60);
			seconds =(int)(usedtime%60);
		}
		else
		{
			ratioUsedTimes  = 0.00;
			minutes = 0;
			seconds =0;
		}
		usedTimesValue.setText(new StringBuilder(String.valueOf(decimalFormat.format(minutes))).append(" min : ")
                .append(decimalFormat.format(seconds)).append(" sec").toString()); 
		tvday.setText(activity.weekDayNames[groupPosition]);
		tvpercent.setText(new StringBuilder(String.valueOf(decimalFormat.format(ratioUsedTimes*100))).append("%").toString()); 
		
		// The cast truncates, so a ratio of 0.456 gives progress 45.
		progreebar.setProgress((int)((ratioUsedTimes*100)));
				
		Calendar c = Calendar.getInstance();
		int currentWeekOfMonth = c.get(Calendar.WEEK_OF_MONTH);
		int currentmonth = c.get(Calendar.MONTH);
		// Calendar.DAY_OF_WEEK starts at SUNDAY = 1, so group 0 is Sunday. The row turns orange
		// when it is today's weekday and the displayed week and month equal the current ones; the
		// year is not compared.
		if(groupPosition+1 == c.get(Calendar.DAY_OF_WEEK)&& 
				currentWeekOfMonth == activity.weekOfMonth &&
				 activity.month == currentmonth){ 
			usedTimesValue.setTextColor(activity.getResources().getColor(R.color.orange));
			tvday.setTextColor(activity.getResources().getColor(R.color.orange));
			tvpercent.setTextColor(activity.getResources().getColor(R.color.orange));
		}
		else if(groupPosition+1 == activity.todayDayOfWeek &&
				1 == activity.dayOfMonth) {
			usedTimesValue.setTextColor(activity.getResources().getColor(R.color.blue));
			tvday.setTextColor(activity.getResources().getColor(R.color.blue));
			tvpercent.setTextColor(activity.getResources().getColor(R.color.blue));
		}
		else if(activity.trailingNonJudgeDays + groupPosition+1 == 7 && 
				activity.trailingNonJudgeDays !=0) {
			usedTimesValue.setTextColor(activity.getResources().getColor(R.color.red));
			tvday.setTextColor(activity.getResources().getColor(R.color.red));
			tvpercent.setTextColor(activity.getResources().getColor(R.color.red));
		}
		// Below 30% the bar is red, from 30% to under 50% it is yellow, and otherwise it is green.
		if(ratioUsedTimes < 0.3){
			progreebar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.processbar_style_red));
		}
		else if(ratioUsedTimes >= 0.3 && ratioUsedTimes < 0.5) {
			progreebar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.processbar_style_yellow));
		}
		else{
			progreebar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.processbar_style_green));
		}
		progreebar.getBackground().setAlpha(0);
		
		// The percentage label sits just past the filled part of the bar: leftMargin = width ×
		// ratio + 38, so a width of 300 and a ratio of 0.5 give 188. This assumes the bar's layout
		// width is a fixed pixel value rather than MATCH_PARENT or WRAP_CONTENT.
		int processBarWidth=((RelativeLayout.LayoutParams)progreebar.getLayoutParams()).width;
		RelativeLayout.LayoutParams leftMarginParam= ((RelativeLayout.LayoutParams)tvpercent.getLayoutParams());
		// The clamp only limits the label offset; the text and the progress were already set from
		// the unclamped ratio.
		ratioUsedTimes = ratioUsedTimes > 1? 1: ratioUsedTimes;
		leftMarginParam.leftMargin = (int)(processBarWidth*ratioUsedTimes)+38;
		tvpercent.setLayoutParams(leftMarginParam);
		
		Log.i(activity.logTag, String.format("getGroupView...groupPosition[%d] end...", groupPosition));
		activity.listView.setEnabled(true);
		activity.expandableList.setEnabled(true);
		activity.titleView.setEnabled(true); 
        return rowView;  
    } 
 
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * The context is used only to get the LayoutInflater; activity supplies the data and the views
	 * that get disabled.
	 */
	public UsedTimesExpandableAdapter(used_times activity,Context context, List groups, List children) {
		this.activity=activity;
		this.groups = groups;
		this.children = children;
		this.context = context;
	}
}
