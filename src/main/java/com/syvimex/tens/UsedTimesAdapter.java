/*
 * Feeds a list of usage bars from a used_times activity, one row per dayCount entry. getView
 * inflates the bar layout, divides the entry's dailyUsedSeconds by a target of 2400 seconds per
 * day in the week or month the row covers, and shows hours, minutes, percent and a colored bar.
 * viewMode 2 gives weekly rows, 3 monthly rows; mode 1 rows stay unfilled.
 */
package com.syvimex.tens;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The adapter for the used times bars
 */
class UsedTimesAdapter extends BaseAdapter {
	
	// Source of the displayed data
	final used_times usedTimes;
	
	private LayoutInflater inflater=null;
	
	/**
	 * barParams and percentParams are scratch values overwritten on every getView call, not
	 * per-row state.
	 */
	private RelativeLayout.LayoutParams barParams;
	
	RelativeLayout.LayoutParams percentParams;
	

	// Constructor
	public UsedTimesAdapter(used_times usedTimes, Context context) {
		
		super();
		
		this.usedTimes = usedTimes;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    // Return the total number of data points
	@Override
	public int getCount() {
		// Row count comes straight from the activity, so dailyUsedSeconds must hold at least
		// dayCount entries.
		return usedTimes.dayCount;
	}

	@Override
	public Object getItem(int nPosition) {
		
		return nPosition;
	}

	@Override
	public long getItemId(int nPosition) {
		return nPosition;
	}

	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent) {

		// A fresh holder and view are made on every call; any recycled convertView is replaced,
		// not reused.
		ViewHolder holder = new ViewHolder();

		double dPecent = 0;
		
		Log.i(usedTimes.logTag, String.format("getView...%d", nPosition));
		
		// Show Mode for day : 1
		if(usedTimes.viewMode == 1) {
			convertView = inflater.inflate(R.layout.clom__used_linebar, null);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar_eng);
			holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
			holder.usedTimesText = (TextView) convertView
					.findViewById(R.id.tvUsedTimes);
			holder.percentText = (TextView) convertView
					.findViewById(R.id.tvPercent);			
			
		}
		else if(usedTimes.viewMode == 2 || usedTimes.viewMode== 3){
			convertView = inflater.inflate(R.layout.clom__used_linebar, null);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar_eng);
			holder.dayText = (TextView) convertView.findViewById(R.id.tvDay);
			holder.usedTimesText = (TextView) convertView
					.findViewById(R.id.tvUsedTimes);
			holder.percentText = (TextView) convertView
					.findViewById(R.id.tvPercent);			
		}
		
		if(usedTimes.viewMode == 1) {
			// Day mode shows the bar as inflated
			return convertView;
		}
		else if(usedTimes.viewMode == 2) {
			
			// Full-week target: 7 days times 2400 seconds (40 minutes).
			double dWeekNeedUsedSec = 16800;
			
			// Edge weeks lose the days that fall outside the month; with 3 leading non-judged days
			// the first week needs (7-3)*2400 = 9600 seconds.
			if(nPosition == 0) {
				dWeekNeedUsedSec = (7-usedTimes.leadingNonJudgeDays)*2400;
			}
			else if(nPosition == (usedTimes.dayCount - 1)) {
				dWeekNeedUsedSec = (7-usedTimes.trailingNonJudgeDays)*2400;
			}
			// Example: 4800 used seconds over 16800 gives 0.286, shown as 28 % with a red bar.
			dPecent = usedTimes.dailyUsedSeconds[nPosition]/dWeekNeedUsedSec;
			
			// Integer hours and leftover minutes; 3725 seconds gives 1 hour, 125/60 = 2 min.
			int nSuiWeekHour = (int) (usedTimes.dailyUsedSeconds[nPosition]/3600);
			int nSuiWeekMin =  (int) ((usedTimes.dailyUsedSeconds[nPosition]%3600)/60);
			
			holder.usedTimesText.setText(String.format("%d hour : %d min", nSuiWeekHour, nSuiWeekMin));
			
			holder.dayText.setText("Week : " + String.format("%d", nPosition + 1));
			
			holder.percentText.setText(String.format("%d %%", (int)(100*dPecent)));
			
			holder.progressBar.setProgress((int) (100*dPecent));
			
			Calendar calendar = Calendar.getInstance();

			// The row is highlighted only when its one-based index matches this week of the month
			// and the shown month is the current zero-based Calendar month.
			int SystemWeek = calendar.get(Calendar.WEEK_OF_MONTH);
			int SystemMonth = calendar.get(Calendar.MONTH);
			if(nPosition + 1 ==  SystemWeek && usedTimes.month == SystemMonth) {
				holder.usedTimesText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
				holder.dayText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
				holder.percentText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
			}
		}
		else if(usedTimes.viewMode == 3) {
			int nDay=30;
			
			// Positions are zero-based months, so these are the 31-day months; February is always
			// 28 days here.
			if(nPosition==0||nPosition==2||nPosition==4||nPosition==6
					||nPosition==7||nPosition==9||nPosition==11){
				nDay=31;
			}
			else if(nPosition==1){
				nDay=28;
			}
			double dMonthNeedUsedSec = nDay*2400; //40*60
			
			dPecent = usedTimes.dailyUsedSeconds[nPosition]/dMonthNeedUsedSec;
			
			Log.i(usedTimes.logTag, String.format("MODE_YEAR :dPerecnt [%f];dUsedSecOfDay [%f];dMonthNeedUsedSec[%f];dMonthNeedUsedSec[%f]", dPecent,usedTimes.dailyUsedSeconds[nPosition],dMonthNeedUsedSec,dMonthNeedUsedSec));

			
			int nMonthHour = (int) (usedTimes.dailyUsedSeconds[nPosition]/3600);
			int nMonthMin =  (int) ((usedTimes.dailyUsedSeconds[nPosition]%3600)/60);

			Log.i(usedTimes.logTag, String.format("MODE_YEAR : position [%d];nHour [%d];nMin[%d]", nPosition,nMonthHour,nMonthMin));
			
			holder.dayText.setText(String.format("Month:%d", nPosition+1));
			
			holder.percentText.setText(String.format("%d %%", (int)(dPecent*100)));
			
			holder.progressBar.setProgress((int) (100*dPecent));
			holder.usedTimesText.setText(String.format(" %d hour : %d min", nMonthHour, nMonthMin));
			
			Calendar calendar = Calendar.getInstance();

			int nCurrentMonth = calendar.get(Calendar.MONTH);

			// Works because row positions and Calendar.MONTH are both zero-based.
			if (nPosition == nCurrentMonth) {
				holder.usedTimesText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
				holder.dayText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
				holder.percentText.setTextColor(usedTimes.getResources().getColor(R.color.orange));
			}
		}

		// Only modes 2 and 3 reach here with a filled holder; the label position follows the bar's
		// declared layout width.
		barParams = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
		
		int BarTotalWidth = barParams.width;
		
		percentParams = (RelativeLayout.LayoutParams) holder.percentText.getLayoutParams();

		// Clamping comes after the text and progress are set, so the label can read above 100 %
		// while its position and color use at most 1.
		if(dPecent>1){
			dPecent=1;
		}
		// Places the label 15 pixels past the filled end, e.g. width 300 at 0.5 gives margin 165.
		percentParams.leftMargin=(int)(BarTotalWidth*dPecent)+15;
		holder.percentText.setLayoutParams(percentParams);
		
		// ProgressBar color
		percentParams = (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
		percentParams.leftMargin=5;
		holder.progressBar.setLayoutParams(percentParams);

		// Below 0.3 red, 0.3 up to 0.5 yellow, otherwise green.
		if (dPecent < 0.3) {

			holder.progressBar.setProgressDrawable(usedTimes.getResources().getDrawable(R.drawable.processbar_style_red));
		} else if (dPecent >= 0.3 && dPecent < 0.5) {

			holder.progressBar.setProgressDrawable(usedTimes.getResources().getDrawable(
					R.drawable.processbar_style_yellow));
		} else {
			holder.progressBar.setProgressDrawable(usedTimes.getResources().getDrawable(R.drawable.processbar_style_green));
		}

		// Makes the bar's background drawable fully transparent so only the progress drawable
		// shows.
		holder.progressBar.getBackground().setAlpha(0);				

		return convertView;
	}

}
