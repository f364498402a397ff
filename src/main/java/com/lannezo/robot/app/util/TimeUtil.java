/*
 * parseAlarmTime turns a 12-hour clock string into the wall-clock millisecond time of its next
 * occurrence in GMT+8. formatRelativeTime renders a timestamp string as a short Chinese label:
 * minutes or hours ago, yesterday, or a date.
 */
package com.lannezo.robot.app.util;

import android.os.SystemClock;

import com.lannezo.b.log.Logger;
import com.lannezo.robot.app.debug.DebugLog;
import com.lannezo.robot.phone.facade.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    public static long parseAlarmTime(String alarmTime) throws ParseException {
        long firstTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();

        // The pattern "K:mm a" with Locale.US reads strings such as "7:30 PM", which gives
        // HOUR_OF_DAY 19 and MINUTE 30 below.
        SimpleDateFormat format = new SimpleDateFormat("K:mm a", Locale.US);
        Date date = format.parse(alarmTime);

        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.setTime(date);

        int minutes = scheduleCalendar.get(Calendar.MINUTE);
        int hour = scheduleCalendar.get(Calendar.HOUR_OF_DAY);

        TimeZone gmt8 = TimeZone.getTimeZone("GMT+8");
        Calendar selectCalendar = Calendar.getInstance();
        selectCalendar.setTimeInMillis(System.currentTimeMillis());
        // The zone is set after the current instant, so the hour and minute set below are GMT+8
        // values on the current GMT+8 date.
        selectCalendar.setTimeZone(gmt8);

        selectCalendar.set(Calendar.MINUTE, minutes);
        selectCalendar.set(Calendar.HOUR_OF_DAY, hour);

        selectCalendar.set(Calendar.SECOND, 0);
        selectCalendar.set(Calendar.MILLISECOND, 0);
        long selectTime = selectCalendar.getTimeInMillis();

        // A time already past today moves to tomorrow. At 20:00 GMT+8, "7:30 PM" gives 19:30
        // tomorrow.
        if (systemTime > selectTime) {
            Logger.debug("BellLog", "设置的时间小于当前时间");
            selectCalendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = selectCalendar.getTimeInMillis();
        }

        long time = selectTime - systemTime;
        // firstTime is the same delay measured on the elapsedRealtime clock and is only logged.
        // The method returns the wall-clock selectTime.
        firstTime += time;
        logTime("time ==== " + ToastUtil.formatTime(time)
                + ", selectTime ===== " + ToastUtil.formatTime(selectTime)
                + ", systemTime ==== " + ToastUtil.formatTime(systemTime)
                + ", firstTime === " + ToastUtil.formatTime(firstTime)
        );

        return selectTime;
    }

    public static String formatRelativeTime(String timeString, String fromFormat) {
        String show = "";
        if (timeString != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
                Date srcDate = sdf.parse(timeString);

                Date now = new Date();

                SimpleDateFormat yearFmt = new SimpleDateFormat("yyyy");
                SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd");
                // year and today are midnight of January 1 this year and midnight today. Each is
                // made by formatting now with a coarser pattern and parsing the result back.
                Date year = new Date(yearFmt.parse(yearFmt.format(now)).getTime());
                Date today = new Date(dayFmt.parse(dayFmt.format(now)).getTime());
                Date yesterday = new Date(today.getTime() - 24 * 60 * 60 * 1000);

                if (srcDate != null) {
                    // A future srcDate gives a negative delta, which falls into the "刚刚" branch
                    // unless the date is before this year.
                    long delta = now.getTime() - srcDate.getTime();

                    SimpleDateFormat monthDayFmt = new SimpleDateFormat("MM-dd");
                    // The checks run in order, so any date from an earlier year shows a full date
                    // before the age tests are tried.
                    if (srcDate.before(year)) {
                        SimpleDateFormat fullDateFmt = new SimpleDateFormat("yyyy-MM-dd");
                        show = fullDateFmt.format(srcDate);
                    } else if (delta < 1000 * 60) {
                        show = "刚刚";
                    } else if (delta < 1000 * 60 * 60) {
                        // Integer division happens before Math.ceil, so minutes round down. For
                        // example, 150000 ms gives "2分钟前".
                        show = ((int) Math.ceil(delta / (1000 * 60))) + "分钟前";
                    } else if (delta < 1000 * 60 * 60 * 24 && srcDate.after(today)) {
                        int hour = (int) Math.ceil(delta / (1000 * 60 * 60));
                        // Under three hours shows whole hours rounded down, so 2.5 hours gives
                        // "2小时前". Three hours or more, still earlier today, shows the clock time
                        // with an AM/PM marker.
                        if (hour >= 3) {
                            SimpleDateFormat amPmTimeFmt = new SimpleDateFormat("aKK:mm");
                            show = amPmTimeFmt.format(srcDate);
                        } else {
                            show = hour + "小时前";
                        }
                    } else if (srcDate.after(yesterday) && srcDate.before(today)) {
                        SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm");
                        show = "昨天" + timeFmt.format(srcDate);
                    } else {
                        show = monthDayFmt.format(srcDate);
                    }
                }
            } catch (Exception e) {
                // A parse failure leaves the empty string as the result.
                e.printStackTrace();
            }
        }

        return show;
    }

    private static void logTime(String log){
        Logger.debug("BellLog", log);
        DebugLog.log("parse time:" + log);
    }
}
