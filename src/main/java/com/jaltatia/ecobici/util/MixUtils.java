/*
 * Turns raw trip measurements (metres, m/s speeds, grams, millisecond durations, ISO timestamps)
 * into display strings, and computes CO2 saved, average and maximum speed, and calories. Most
 * numeric outputs use Locale.FRENCH with "%.1f", so they carry a comma as decimal separator;
 * parseSpeedToKMH and parseSpeedToMPH turn that comma back into a dot before parsing. The date
 * helpers take their locale from the R.string.language resource. The three ISO-date formatters
 * also replace the JVM default locale as a side effect.
 */
package com.jaltatia.ecobici.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Patterns;

import com.jaltatia.ecobici.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MixUtils {

	private static final double M_TO_FEET = 3.28084;
	private static final double M_TO_MILES = 0.000621371192;
	private static final double G_TO_OZ = 0.03527396;
	private static final double MS_TO_KMH = 3.6;
	private static final double MS_TO_MPH = 2.23693629;
	private static final String EURO = "EUR";
	private static final String NOK = "NOK";
	private static final String SEK = "SEK";
	private static final String MEX_DOLAR = "MXN";
	/**
	 * Grams of CO2 per unit of distance given to getCOSaved; 1000 gives 170.0.
	 */
	private static final double DIS_TO_COSAVED = 0.17;

	/**
	 * Three bands: below 1000 shows whole metres (999.9 gives "999 m"), below 10000 shows
	 * truncated kilometres with one decimal (1234.5 gives "1.2 km"), and above that the int cast
	 * happens before the division, so 15400 gives "15 km".
	 */
	public static String formatDist(double dis) {
		if (dis < 1000) {
			return (int) dis + " m"; // no decimal
		} else if (dis < 10000) {
			return formatDec(dis / 1000, 1) + " km"; // 1 decimal
		} else {
			return (int) dis / 1000 + " km"; // no decimal
		}
	}

	/**
	 * Switches to miles once the distance exceeds 1000 feet, about 305 m: 500 m is 1640 ft, so it
	 * shows "0,3" plus the miles label; 200 m shows "656" plus the feet label.
	 */
	public static String formatDistImperial(double dis, Resources resources) {
		double distanceFeet = convertMetersToFeet(dis);
		if (distanceFeet > 1000) {
			double distanceMile = convertMetersToMiles(dis);
			return String.format(Locale.FRENCH, "%.1f", distanceMile) + " " + resources.getString(R.string.units_miles);
		} else {
			return (int) distanceFeet + " " + resources.getString(R.string.units_feet);
		}
	}

	public static String getCOSavedString(Double grams) {
			return String.format(Locale.FRENCH, "%.1f", grams) + " g";
	}

	public static String formatCO2SavedToImperial(double grams) {
			double ounces = convertGToOz(grams);
			return String.format(Locale.FRENCH, "%.1f", ounces) + " oz";

	}

	/**
	 * Unboxes its argument, so a null Float throws NullPointerException.
	 */
	public static Double getCOSaved(Float distanceGpsDis) {
		return (DIS_TO_COSAVED * distanceGpsDis);
	}

	/**
	 * Truncates rather than rounds and always uses a dot, unlike the French-locale formatters: val
	 * 1.27 and dec 1 give factor 10, then 12 % 10 = 2, so the result is "1.2".
	 */
	private static String formatDec(double val, int dec) {
		int factor = (int) Math.pow(10, dec);
		return (int) val + "." + ((int) Math.abs(val * (factor)) % factor);
	}

	/**
	 * Input is m/s; 5 m/s times 3.6 gives "18,0 km/h".
	 */
	public static String formatSpeedInKm(float speed) {
		double kmh = speed * MS_TO_KMH;
		return String.format(Locale.FRENCH, "%.1f", kmh) + " km/h";
	}

	public static String formatSpeedInMiles(float speed) {
		double mph = speed * MS_TO_MPH;
		return String.format(Locale.FRENCH, "%.1f", mph) + " mph";
	}

	/**
	 * The average is labelled km/h without conversion; a NaN average, from no usable samples,
	 * gives the fixed text "0.00 km/h".
	 */
	public static String calculateSpeedAverageString(ArrayList<Float> speedTable, ArrayList<Long> timeTable) {
		Float speed = calculateSpeedAverage(speedTable, timeTable);
		if (!Float.isNaN(speed)){
			return String.format(Locale.FRENCH, "%.1f", speed) + " km/h";
		} else {
			return "0.00" + " km/h";
		}
	}

	/**
	 * A null or empty list gives "0,0 km/h"; otherwise the largest sample is shown.
	 */
	public static String calculateSpeedMax (ArrayList<Float> speedTable){
		Float value = 0f;

		// Initialization; no samples give 0
		if (speedTable != null && !speedTable.isEmpty()){
			value = speedTable.get(0);

			// Calculate the max
			for (int i = 0; i < speedTable.size(); i++){
				if (value < speedTable.get(i)){
					value = speedTable.get(i);
				}
			}
		}
		return String.format(Locale.FRENCH, "%.1f", value) + " km/h";
	}
	
	/**
	 * When both lists have the same size, each speed is weighted by the time since the previous
	 * timestamp, and the first sample's interval is 0. Speeds [10,20,30] at times [0,1000,3000]
	 * give (0 + 20000 + 60000) / 3000 = 26.67. Mismatched sizes fall back to a plain mean. A
	 * single timed sample or no samples gives 0/0 = NaN.
	 */
	public static Float calculateSpeedAverage (ArrayList<Float> speedTable, ArrayList<Long> timeTable){
		Float totalSum = 0.0f;
		long totalTime = 0;
		long startTime = 0;

		// Initialization 
		if (timeTable != null && !timeTable.isEmpty()){
			startTime = timeTable.get(0);
		}
		
		// Calculate the average
		if (timeTable != null && speedTable != null && timeTable.size() == speedTable.size()){
			for (int i = 0; i < speedTable.size(); i++){

				//Time Interval between location.
				long intervalTime = timeTable.get(i) - startTime;

				//Update time object.
				startTime = timeTable.get(i);

				//Speed timeInterval
				totalSum = totalSum + ( speedTable.get(i) * intervalTime);

				//Total time
				totalTime = totalTime + intervalTime;
			}
		} else if (speedTable != null){
			for (int i = 0; i < speedTable.size(); i++){

				//Speed timeInterval
				totalSum = totalSum + speedTable.get(i);

				//Total time
				totalTime = totalTime + 1;
			}
		}
		//Speed average (NaN when there is no data)
		return totalSum / totalTime;
	}

	/**
	 * Expects text in the "%.1f km/h" shape, treats the number as m/s and scales it: "5,0 km/h"
	 * becomes 5.0 and then "18,0 km/h". Text that is not numeric after stripping throws
	 * NumberFormatException.
	 */
	public static String parseSpeedToKMH(String mSpeedStringMS) {
		Float fSpeed = Float.parseFloat(removeKMHinSpeedString(mSpeedStringMS));
		float kmh = (float) (fSpeed * MS_TO_KMH);
		return String.format(Locale.FRENCH, "%.1f", kmh) + " km/h";
	}

	public static String parseSpeedToMPH(String mSpeedStringMS) {
		Float fSpeed = Float.parseFloat(removeKMHinSpeedString(mSpeedStringMS));
		float miles = (float) (fSpeed * MS_TO_MPH);
		return String.format(Locale.FRENCH, "%.1f", miles) + " mph";
	}

	/**
	 * Removes only the suffix with its leading space, then turns a decimal comma into a dot so
	 * Float.parseFloat accepts it.
	 */
	private static String removeKMHinSpeedString(String speed) {
		String result = speed.replace(" km/h", "");
		result = result.replace(",",".");
		return result;
	}

	/**
	 * Each field is the remainder after the larger unit is removed: 3,725,000 ms gives "01h 02m
	 * 05s". Hours are not wrapped at 24.
	 */
	public static String formatTime(long millis) {

		return String.format("%02dh %02dm %02ds", 
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) -
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
				);
	}
	
	/**
	 * Same split as formatTime, colon-separated: 3,725,000 ms gives "01:02:05".
	 */
	public static String formatTimeRow(long millis) {

		return String.format("%02d:%02d:%02d", 
				TimeUnit.MILLISECONDS.toHours(millis),
				TimeUnit.MILLISECONDS.toMinutes(millis) -
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
				TimeUnit.MILLISECONDS.toSeconds(millis) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
				);
	}

	/**
	 * Uses the device calendar and time zone for the fields; only the month name follows the
	 * resource language.
	 */
	public static String getDate(long milliSeconds, Context myContext){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		return (mDay + " " + getMonth(mMonth, myContext)  + " " +mYear);
	}

	private static String getMonth(int numberOfMonth, Context myContext){

		//Get Language Locale, English, Spanish...
		Locale locale = new Locale(myContext.getResources().getString(R.string.language));
		DateFormatSymbols symbols = new DateFormatSymbols(locale);
		String[] months = symbols.getMonths();

		// Calendar.MONTH is 0-based, matching the order of getMonths().
		return months[numberOfMonth];
	}

	public static String getDay(long milliSeconds, Context context) {
		//Get Language Locale, English, Spanish...
		Locale locale = new Locale(context.getResources().getString(R.string.language));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		// DAY_OF_WEEK runs from 1 to 7, and getWeekdays() is indexed from 1 with an empty slot 0,
		// so the value indexes the array directly.
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		DateFormatSymbols symbols = new DateFormatSymbols(locale);
		String[] dayNames = symbols.getWeekdays();

		String dayName = dayNames[day];
		// Forces the first letter to upper case and the rest to lower case, whatever case the
		// locale gives.
		return dayName.substring(0, 1).toUpperCase() + dayName.substring(1).toLowerCase();
	}

	/**
	 * Drops the sign and prints Double.toString form: "2.5" with EUR gives "2.5€", and "-3" with
	 * MXN gives "$3.0". An unlisted currency code gives an empty string; a non-numeric value
	 * throws NumberFormatException.
	 */
	public static String getCurrency(String value, String currency) {
		String currencyValue = "";
		String number="";
		Double valueInDouble = Double.parseDouble(value);
		valueInDouble = Math.abs(valueInDouble);
		number = "".valueOf(valueInDouble);
		if (currency.equals(EURO)) {
			currencyValue = number + "\u20ac";
		} else if (currency.equals(MEX_DOLAR)) {
			currencyValue = "$" + number;
		} else if (currency.equals(SEK)) {
			currencyValue = "kr " + number;
		} else if (currency.equals(NOK)) {
			currencyValue =  number + " NOK";
		}
		return currencyValue;
	}

	public static String formatDateDDMMYYHH(String date, Context context) {

		try{
			Locale locale = new Locale(context.getResources().getString(R.string.language));
			// Must come before the output formatter is built, because that formatter takes the
			// default locale for its month names.
			Locale.setDefault(locale);
			// Turns a trailing "Z" into a zone text the 'z' pattern can parse; every "Z" in the
			// string is replaced.
			date = date.replace("Z","GMT+00:00");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz" , Locale.getDefault());
			Date dateFrom = formatTo.parse(date);//parse return date
			SimpleDateFormat into = new SimpleDateFormat("d MMMM yyyy • HH:mm:ss");
			return into.format(dateFrom);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Same parse pipeline and locale side effect as formatDateDDMMYYHH, printing only month and
	 * year.
	 */
	public static String getMMYYYY(String date, Context context) {

		try{
			Locale locale = new Locale(context.getResources().getString(R.string.language));
			Locale.setDefault(locale);
			date = date.replace("Z","GMT+00:00");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz" , Locale.getDefault());
			Date dateFrom = formatTo.parse(date);//parse return date
			SimpleDateFormat into = new SimpleDateFormat("MMMM, yyyy");
			return into.format(dateFrom);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Same pipeline again, printing only the month name.
	 */
	public static String getMM(String date, Context context) {

		try{
			Locale locale = new Locale(context.getResources().getString(R.string.language));
			Locale.setDefault(locale);
			date = date.replace("Z","GMT+00:00");
			SimpleDateFormat formatTo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz" , Locale.getDefault());
			Date dateFrom = formatTo.parse(date);//parse return date
			SimpleDateFormat into = new SimpleDateFormat("MMMM");
			return into.format(dateFrom);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public static boolean isValidEmail(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	/**
	 * Picks a rate from the speed band, multiplies it by a fixed 70 and by the duration in
	 * fractional minutes. Speed 20 for 1,800,000 ms gives 70 × 0.125 = 8.75, then × 30 = 262.5.
	 * Null arguments throw on unboxing.
	 */
	public static Double getCalories(Float averageSpeed, Long lruntTime) {
		Double totalCal;
		Double calPerKmPerKg = 0.07;
		int myWeight=Integer.valueOf("70");
		if(averageSpeed < 16){
			calPerKmPerKg = 0.07;
		} else if(averageSpeed >= 16 && averageSpeed < 19) {
			calPerKmPerKg = 0.10;
		} else if(averageSpeed >= 19 && averageSpeed < 22) {
			calPerKmPerKg = 0.125;
		} else if(averageSpeed >= 22 && averageSpeed < 25) {
			calPerKmPerKg = 0.17;
		} else if(averageSpeed >= 25 && averageSpeed < 32) {
			calPerKmPerKg = 0.20;
		} else if(averageSpeed >= 32) {
			calPerKmPerKg = 0.27;
		}
		totalCal = (double) myWeight * calPerKmPerKg;
		Double runningTime = (double) lruntTime/1000/60; //In minutes
		totalCal = ( totalCal * runningTime);
		return totalCal;
	}

	public static String getCaloriesString(Double calories) {
		return String.format(Locale.FRENCH, "%.1f", calories) + " cal";
	}

	/**
	 * Title-cases the first character after whitespace or a hyphen and leaves the rest unchanged:
	 * "ana-maria lopez" becomes "Ana-Maria Lopez". Null or empty input is returned as is.
	 */
	public static String capitalize(final String str) {
		return capitalize(str, null);
	}

	private static String capitalize(final String str, final char[] delimiters) {
		final int delimLen = delimiters == null ? -1 : delimiters.length;
		// A non-null empty delimiter array also returns the input unchanged.
		if (str == null || str.length() == 0 || delimLen == 0) {
			return str;
		}
		final int strLen = str.length();
		final StringBuffer buffer = new StringBuffer(strLen);
		boolean capitalizeNext = true;
		for (int i = 0; i < strLen; i++) {
			final char ch = str.charAt(i);
			if (isDelimiter(ch, delimiters)) {
				buffer.append(ch);
				capitalizeNext = true;
			} else if (capitalizeNext) {
				buffer.append(Character.toTitleCase(ch));
				capitalizeNext = false;
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	private static boolean isDelimiter(final char ch, final char[] delimiters) {
		// Returns false whenever an array is passed, so only the null path splits words on
		// whitespace and '-'.
		return delimiters == null && (Character.isWhitespace(ch) || "-".equals(String.valueOf(ch)));
	}

	public static String detectScreenResolution(Context context) {
		String suf;

		// Masks out the size bits of screenLayout; xlarge and undefined sizes fall to the default
		// "path2x".
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				suf = "path1x";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				suf = "path2x";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				suf = "path3x";
				break;
			default:
				suf = "path2x";
		}
		return suf;
	}

	public static SpannableString convertTextToTypeFace(CharSequence text, Context context) {
		SpannableString s = new SpannableString(text);
		// The span covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
		// either edge outside it.
		s.setSpan(new TypefaceSpan(context, context.getString(R.string.font_bold)), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	// Unit conversions
	private static double convertGToOz(double grams) {
		return (G_TO_OZ * grams);
	}

	private static double convertMetersToFeet(double meters) {
		return (M_TO_FEET * meters);
	}

	private static double convertMetersToMiles(double meters) {
		return (M_TO_MILES * meters);
	}

}
