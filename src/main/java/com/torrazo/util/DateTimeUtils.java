/*
 * Converts between Date values and text. Parse tries the day-first pattern and, when that fails,
 * splits the text on slash, space, colon or dash and builds the Date from six numeric fields.
 * ToString formats with SimpleDateFormat and, when that throws, builds four known layouts by hand
 * from DotNetToJavaDateHelper.DatePart values, padded to two digits by int2str; any other layout
 * gives an empty string.
 */
package com.torrazo.util;

import com.prirara.java.elemnts.DotNetToJavaDateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public final class DateTimeUtils
{

	 public static Date Parse(String dateTimeString)
	 {
         // Starts at the epoch, which is also what an empty string returns: it fails the pattern
         // and skips the fallback.
         Date dateTime = new Date(0);

         try
         {
             // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll
             // over into the next month instead of failing.
             SimpleDateFormat formate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        	 dateTime = formate.parse(dateTimeString );
        	 
         }
         catch (Exception e)
         {
             if (dateTimeString.length() > 0)
             {
            	 char[] delimiterChars = new char[]{'/',' ',':','-'};
            	 // split on any one of the delimiter characters
            	 String splitDelimiters = "[" + Pattern.quote( new String(delimiterChars) ) + "]";
            	 
            	 // Limit -1 keeps empty pieces, such as the one between two spaces in a row, and
            	 // Integer.parseInt then throws on them; fewer than six pieces throws too, and
            	 // nothing in this method catches either.
            	 String[] splittedDateTime = dateTimeString.split(splitDelimiters,-1);
            	 
            	 // Date(int, int, ...) takes the year minus 1900 and a zero-based month
        	  	 dateTime = new Date(Integer.parseInt(splittedDateTime[2]) - 1900, Integer.parseInt(splittedDateTime[1]) - 1, 
        			  				 Integer.parseInt(splittedDateTime[0]), Integer.parseInt(splittedDateTime[3]), 
        			  				 Integer.parseInt(splittedDateTime[4]), Integer.parseInt(splittedDateTime[5]));
             }
         }
         return dateTime;
	 }
	 
	 /**
	  * Pads to two digits: 7 gives "07", while 12 stays "12".
	  */
	 private static String int2str(int n) {
		 return ((n) > 9 ? Integer.valueOf(n).toString() :  "0" + n);
		}
		 
	public static String ToString(Date dateTime, String format) {
		String dateTimeString;
		try {
			// The catch below runs only when SimpleDateFormat throws. "HH:mm:ss.f" always lands
			// there, since 'f' is not a SimpleDateFormat pattern letter and the constructor
			// rejects it.
			SimpleDateFormat dateformat = new SimpleDateFormat(format);
			dateTimeString = dateformat.format(dateTime);
		} catch (RuntimeException ex) {
			int dateYear, dateMonth, dateDay, dateHour, dateMinutes, dateSeconds, dateMilliseconds;
			String dateTimeTmpString;
			if (format.equals("dd/MM/yyyy HH:mm:ss")){
				dateDay = DotNetToJavaDateHelper.DatePart(Calendar.DAY_OF_MONTH, dateTime, false);
				dateMonth = DotNetToJavaDateHelper.DatePart(Calendar.MONTH, dateTime, false);
				dateYear = DotNetToJavaDateHelper.DatePart(Calendar.YEAR, dateTime, false);
				dateHour = DotNetToJavaDateHelper.DatePart(Calendar.HOUR_OF_DAY, dateTime, false);
				dateMinutes = DotNetToJavaDateHelper.DatePart(Calendar.MINUTE, dateTime, false);
				dateSeconds = DotNetToJavaDateHelper.DatePart(Calendar.SECOND, dateTime, false);
				dateTimeTmpString =	int2str(dateDay);
				dateTimeTmpString += "/";
				dateTimeTmpString += int2str(dateMonth);
				dateTimeTmpString += "/";
				// The year is appended as is, without the two-digit padding used for the other
				// fields.
				dateTimeTmpString += dateYear;
				dateTimeTmpString += " ";
				dateTimeTmpString += int2str(dateHour);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateMinutes);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateSeconds);
				dateTimeString = dateTimeTmpString;
				
			} else if (format.equals("HH:mm:ss.f")){
				dateHour = DotNetToJavaDateHelper.DatePart(Calendar.HOUR_OF_DAY, dateTime, false);
				dateMinutes = DotNetToJavaDateHelper.DatePart(Calendar.MINUTE, dateTime, false);
				dateSeconds = DotNetToJavaDateHelper.DatePart(Calendar.SECOND, dateTime, false);
				// Only the milliseconds field is read here; the line that appends it turns it into
				// tenths.
				dateMilliseconds = DotNetToJavaDateHelper.DatePart(Calendar.MILLISECOND, dateTime, false);
				dateTimeTmpString = int2str(dateHour);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateMinutes);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateSeconds);
				dateTimeTmpString += ".";
				// This gives tenths of a second, cut off as "f" does: 456 ms gives "4", 999 ms "9".
				dateTimeTmpString += dateMilliseconds/100;
				dateTimeString = dateTimeTmpString;
			} else if (format.equals("dd/MM/yyyy")){
				dateDay = DotNetToJavaDateHelper.DatePart(Calendar.DAY_OF_MONTH, dateTime, false);
				dateMonth = DotNetToJavaDateHelper.DatePart(Calendar.MONTH, dateTime, false);
				dateYear = DotNetToJavaDateHelper.DatePart(Calendar.YEAR, dateTime, false);
				
				dateTimeTmpString = int2str(dateDay);
				dateTimeTmpString += "/";
				// The month is printed as DatePart returns it for Calendar.MONTH, with no
				// adjustment here.
				dateTimeTmpString += int2str(dateMonth);
				dateTimeTmpString += "/";
				dateTimeTmpString += dateYear;
				dateTimeString = dateTimeTmpString;
			} else if (format.equals("HH:mm:ss")){
				dateHour = DotNetToJavaDateHelper.DatePart(Calendar.HOUR_OF_DAY, dateTime, false);
				dateMinutes = DotNetToJavaDateHelper.DatePart(Calendar.MINUTE, dateTime, false);
				dateSeconds = DotNetToJavaDateHelper.DatePart(Calendar.SECOND, dateTime, false);
				dateTimeTmpString = int2str(dateHour);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateMinutes);
				dateTimeTmpString += ":";
				dateTimeTmpString += int2str(dateSeconds);
				dateTimeString = dateTimeTmpString;
			} else{
				// Any other pattern that made SimpleDateFormat throw yields an empty string, and
				// only the exception message is printed to standard output.
				System.out.println(ex.getMessage());
				dateTimeTmpString = "";
				dateTimeString = dateTimeTmpString;
			}
			
		}
		return dateTimeString;
	}
}
