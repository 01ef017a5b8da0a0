/*
 * Formats the current local time as text and measures the gap between two time strings.
 * getCurrentTime writes the same "yyyy-MM-dd HH:mm:ss:SSS" layout that getSecondsBetween parses,
 * so its output can be fed straight back in. getCompactTime writes the same fields without
 * separators or millis. Both readers take one Calendar snapshot, which keeps every field from the
 * same instant.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static String getSecondsBetween(String startTime, String endTime) {

        // A new formatter is made on each call, so no formatter state is carried between calls.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    	
        Date startDate;
        StringBuilder builder = null;
        try {
            startDate = formatter.parse(startTime);

            // convert millis to seconds
            double between = (formatter.parse(endTime).getTime() - startDate.getTime()) / 1000.0;
            
            builder = new StringBuilder();
            builder.append(between);
            
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The builder is still null only when either string failed to parse, so a parse failure
        // yields null rather than an exception.
        return builder != null ? builder.toString() : null;
    }

    /**
     * 获得当前时间的字符串格式
     */
    public static String getCurrentTime() {

    	long t = System.currentTimeMillis();

    	StringBuilder builder = new StringBuilder();
    	
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get 1-12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        // HOUR_OF_DAY gives 0-23, which matches the HH field that getSecondsBetween parses.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int millis = cal.get(Calendar.MILLISECOND);
        
        builder.append(year);
        if (month < 10) {
        	
            builder.append("-0").append(month);
        } else {
        	
        	builder.append("-" + month);
        }
        
        if (day < 10) {
        	
        	builder.append("-0").append(day);
        } else {
        	
        	builder.append("-" + day);
        }
        
        if (hour < 10) {
        	
        	builder.append(" 0").append(hour);
        } else {
        	
        	builder.append(" " + hour);
        }
        
        if (minute < 10) {
        	
        	builder.append(":0").append(minute);
        } else {
        	
        	builder.append(":" + minute);
        }
        
        if (second < 10) {
        	
        	builder.append(":0").append(second);
        } else {
        	
        	builder.append(":" + second);
        }
        
        // Millis are padded to three digits: 7 becomes ":007", 45 becomes ":045", and 120 stays
        // ":120".
        if (millis < 10) {
        	
        	builder.append(":00").append(millis);
        } else if (millis < 100) {
        	
        	builder.append(":0" + millis);
        } else {
        	
        	builder.append(":" + millis);
        }

        return builder.toString();
    }

    /**
     * 生成由年月日时分秒组成的紧凑字符串, 例如 20111220141106
     */
    public static String getCompactTime() {
		
        // Every field after the year is padded to two digits, so a four-digit year always gives 14
        // characters that sort in time order; for example, month 3, day 9, 08:05:01 gives "MM" =
        // "03" and time "080501".
        StringBuilder builder = new StringBuilder();
        long t = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        
        builder.append(year);
        
        if (month < 10) {
        	
            builder.append("0").append(month);
        }else {
        	
        	builder.append(month);
        }
        
        if (day < 10) {
        	
        	builder.append("0").append(day);
        } else {
        	
        	builder.append(day);
        }
        
        if (hour < 10) {
        	
        	builder.append("0").append(hour);
        } else {
        	
        	builder.append(hour);
        }
        
        if (minute < 10) {
        	
        	builder.append("0").append(minute);
        } else {
        	
        	builder.append(minute);
        }
        
        if (second < 10) {
        	
        	builder.append("0").append(second);
        } else {
        	
        	builder.append(second);
        }

        return builder.toString();
    }
    
}
