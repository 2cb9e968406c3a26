/*
 * Shows a date picker at the bottom of the screen in a PopupWindow and, when its confirm text is
 * tapped, writes a clamped date into the given TextView. showDatePicker builds a fresh popup on
 * each call and stores it in the field dismiss acts on, so dismiss reaches only the latest popup.
 * isDateAfter does the yyyy-MM-dd comparisons used for clamping.
 */
package com.pelnolio.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnolio.R;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.views.datepicker.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerPopup {

	private PopupWindow popupWindow;

    /**
     * Strictly later: equal dates return false, so callers treat a pick equal to a bound like an
     * earlier one.
     */
    public static boolean isDateAfter(String date1, String date2) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date dateOne = null, dateTwo = null;
        try {
            dateOne = format.parse(date1);
            dateTwo = format.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dateOne.getTime() > dateTwo.getTime()) {
            return true;

        } else if (dateOne.getTime() < dateTwo.getTime()) {
            return false;

        } else {

            return false;
        }
    }


    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

	/**
	 * starDate and endDate are yyyy-MM-dd bounds, and isEnd picks which one the chosen date is
	 * clamped against.
	 */
	public void showDatePicker(Context activity, final TextView textView,final  String starDate,final  String endDate, final  boolean isEnd){

		View contentView = View.inflate(activity, R.layout.view_date_picker_popwindow, null);
		popupWindow = new PopupWindow();
		popupWindow.setContentView(contentView);
		
		
		final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker1);
		TextView sureTextView = (TextView) contentView.findViewById(R.id.sure_textview);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
		popupWindow .setOutsideTouchable(true);
		popupWindow.showAtLocation(textView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
		sureTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are joined with "-" without zero padding; SimpleDateFormat still
				// parses single-digit month and day fields for the comparisons below.
				String dateStr =datePicker.getYear()+"-"+datePicker.getMonth()+"-" +datePicker.getDayOfMonth();
                // For an end date, a pick before starDate becomes starDate, a pick before the
                // AppConfig.getDateString(30) limit stays, and anything on or after that limit
                // becomes the limit. For a start date, a pick before endDate stays; otherwise
                // endDate is used.
                if(isEnd){
                    if(isDateAfter(starDate,dateStr)){
                        //结束时间不能比起始时间早 和 当前时间
                        textView.setText(starDate);
                    }else if(isDateAfter(AppConfig.getDateString(30),dateStr)){
                        //结束时间不能超前 当前时间30天
                        textView.setText(dateStr);
                    }else {
                        textView.setText(AppConfig.getDateString(30));
                    }
                }else {
                    if(isDateAfter(endDate,dateStr)){
                        //起始时间不能比 结束时间晚
                        textView.setText(dateStr);
                    }else {
                        textView.setText(endDate);
                    }
                }

				popupWindow.dismiss();
			}
		});


	}
}
