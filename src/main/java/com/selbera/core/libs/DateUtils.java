/*
 * Formats dates for display and builds date-range strings 30 days back from now, both as plain
 * local timestamps and in the "/Date(ms±hhmm)/" form. Each method creates its own
 * SimpleDateFormat, so no formatter state is shared between calls.
 */
package com.selbera.core.libs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * Convert date from "yyyy-MM-dd" to "dd MMM. yyyy"
	 */
	public static String convertDate(String dateToConvert) {
        // For example, "2015-01-09" becomes "09 Jan. 2015", with the month name in the default
        // locale. Input that fails to parse is returned unchanged.
        SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd");
        
        SimpleDateFormat dateFormatOutput = new SimpleDateFormat("dd MMM. yyyy");
        
        Date convertedDate;
        try {
            convertedDate = dateFormatInput.parse(dateToConvert);           
        } catch (ParseException e) {
            e.printStackTrace();
            return dateToConvert;
        }
        
        return dateFormatOutput.format(convertedDate);
    }
	
	public static String getStartDate() {
		Calendar calendar = Calendar.getInstance();
		
		// Thirty days before the current time, formatted in the device zone with no zone suffix.
		calendar.add(Calendar.DATE, -30);
		
		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		return formatter.format(date);
	}

	public static String getEndDate() {
		Calendar calendar = Calendar.getInstance();

		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		return formatter.format(date);
	}

	public static String getDotNetStartDate() {
		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.DATE, -30);

		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("Z");

		// The milliseconds are an absolute epoch value, and the suffix is the device's offset, for
		// example +0200.
		return "/Date("+String.valueOf(date.getTime()) +formatter.format(date)+")/";
	}

	public static String getDotNetEndDate() {
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("Z");

		return "/Date("+String.valueOf(date.getTime()) +formatter.format(date)+")/";
	}


	/**
	 * Deserialize dates like /Date(1420758000000+0200)/
	 */
	public static String deserializeDotNetJson(String dateToDeserialize) {

		long rawTimestamp = 0;
		long timeZoneOffSet = 0;

		if (!"".equals(dateToDeserialize) && !"null".equals(dateToDeserialize)){

			String rawDateTime = dateToDeserialize.substring(dateToDeserialize.indexOf("(") + 1, dateToDeserialize.indexOf(")"));
			// The lookahead keeps the sign: "1420758000000+0200" splits into "1420758000000" and
			// "+0200".
			String[] multipleDateParts = rawDateTime.split("(?=[+-])");

			//Timezone offset, +hhmm or -hhmm when present
			if (multipleDateParts.length > 1) {
				long hoursMinutes = Long.valueOf(multipleDateParts[1]);
				// For "+0200", 200/100*60 + 200%100 = 120 minutes, which is 7,200,000 ms. For
				// "-0130", the result is -60 + -30 = -90 minutes.
				timeZoneOffSet = (hoursMinutes / 100 * 60 + hoursMinutes % 100) * 60000;
			}

			//Epoch Date
			rawTimestamp = Long.valueOf(multipleDateParts[0]);

			//The offset is added already, so the time is formatted in UTC, not in the device's zone
			Date dt = new Date(rawTimestamp + timeZoneOffSet);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy' : 'HH'h'mm");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// 1420758000000 plus two hours gives "09/01/2015 : 01h00". An empty string or "null"
			// gives "?".
			return dateFormat.format(dt);
		}
		return "?";
	}
}
