/*
 * Date helpers built on the text of Date.toString and two month tables. convertDate splits that
 * text into fields and substitutes them into placeholders. getDate parses the same text back. The
 * month helpers roll an abbreviation forward. The day offsets subtract whole 24-hour multiples.
 */
package tools.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public
class DateUtil
{
	/**
	 * For Sat Jun 14 02:01:49 EDT 2003 this pattern gives Sat, 14 Jun 2003 02:01:49 EDT.
	 */
	private static String webDate = "Dwk, DD Mmm YYYY hh24:mi:ss TMZ";
	/**
	 * One day in milliseconds (86,400,000), so offsets built from it are fixed 24-hour steps.
	 */
	private static long aday = 1000*60*60*24;
	private static final Hashtable m_months2 = new Hashtable(12);
	private static final Hashtable m_months = new Hashtable(12);
	static
	{
		m_months.put("Jan", "01");
		m_months.put("Feb", "02");
		m_months.put("Mar", "03");
		m_months.put("Apr", "04");
		m_months.put("May", "05");
		m_months.put("Jun", "06");
		m_months.put("Jul", "07");
		m_months.put("Aug", "08");
		m_months.put("Sep", "09");
		m_months.put("Oct", "10");
		m_months.put("Nov", "11");
		m_months.put("Dec", "12");

		m_months2.put("1", "Jan");
		m_months2.put("2", "Feb");
		m_months2.put("3", "Mar");
		m_months2.put("4", "Apr");
		m_months2.put("5", "May");
		m_months2.put("6", "Jun");
		m_months2.put("7", "Jul");
		m_months2.put("8", "Aug");
		m_months2.put("9", "Sep");
		m_months2.put("10", "Oct");
		m_months2.put("11", "Nov");
		m_months2.put("12", "Dec");

	}
	/**
	 * A name not in m_months passes null to parseInt, which throws NumberFormatException.
	 */
	public static int getMonth(String m)
	{
		return Integer.parseInt((String)m_months.get(m));
	}
	/**
	 * Wraps December to January: Dec gives 12, which is reset to 0 and then becomes 1, which
	 * m_months2 maps to Jan.
	 */
	public static String getNextMonth(String m)
	{
		int mont = getMonth(m);
		if(mont >= 12) mont = 0;
		mont++;
		return (String)m_months2.get(String.valueOf(mont));
	}
	public static int getNextYear(int yr, String m)
	{
		int mont = getMonth(m);
		if(mont >= 12) yr++;
		return yr;
	}
	public static int getNextYear(String yr, String m)
	{
		return getNextYear(Integer.parseInt(yr), m);
	}

	public static String convertWebDate(java.util.Date date) {
		return convertDate(date, webDate);
	}
	public static String convertWebDate() {
		return convertWebDate(CurrentTime.getDate());
	}
	/**
	 * A null or empty format returns date.toString(), or an empty string for a null date. Any
	 * other format needs a non-null date.
	 */
	public static String convertDate(java.util.Date date, String format) {
		if(format == null || format.length() < 1) {
			if(date != null) {
				return date.toString();
			} else {
			return "";
			}
		}

		String dat = date.toString();
		//Sat Jun 14 02:01:49 EDT 2003
		int indx = dat.indexOf(" ");
		String dwk = dat.substring(0,indx);
		dat = dat.substring(indx+1);

		indx = dat.indexOf(" ");
		String Mmm = dat.substring(0,indx);
		dat = dat.substring(indx+1);

		indx = dat.indexOf(" ");
		String dd = dat.substring(0,indx);
		dat = dat.substring(indx+1);

		indx = dat.indexOf(" ");
		String hh = dat.substring(0,indx);
		dat = dat.substring(indx+1);

		indx = dat.indexOf(" ");
		String tz = dat.substring(0,indx);
		dat = dat.substring(indx+1);

		String yyyy = dat;


		// Word placeholders go in first, then Mmm becomes its two-digit number for MM. For
		// YYYY-MM-DD and the date above, the result is 2003-06-14.
		format = StringUtil.replaceSubstring(format, "YYYY", yyyy);
		format = StringUtil.replaceSubstring(format, "Mmm", Mmm);
		format = StringUtil.replaceSubstring(format, "hh24:mi:ss", hh);
		format = StringUtil.replaceSubstring(format, "Dwk", dwk);
		format = StringUtil.replaceSubstring(format, "TMZ", tz);

		Mmm = (String)m_months.get(Mmm);
		format = StringUtil.replaceSubstring(format, "MM", Mmm);
		format = StringUtil.replaceSubstring(format, "DD", dd);

		return format;
	}
	public static String convertPreviousDate(int d, String format)
	{
		Date date = CurrentTime.getDate();
		date = new Date(date.getTime()-(d*aday));
		return convertDate(date, format);
	}
	/**
	 * Reads text in Date.toString layout, skipping the weekday, time and zone. Calendar.set(y,m,d)
	 * keeps the current time of day, and months are counted from 0, so Jun becomes 5.
	 */
	public static Date getDate(String ds) {
		if(ds == null || ds.length() < 1)
			return null;
		StringTokenizer tok = new StringTokenizer(ds);
		tok.nextElement();
		String ms = (String)tok.nextElement();
		ms = (String)m_months.get(ms);
		int m = Integer.parseInt(ms)-1;
		String ds1 = (String)tok.nextElement();
		int d = Integer.parseInt(ds1);
		tok.nextElement();
		tok.nextElement();
		ms = (String)tok.nextElement();
		int y = Integer.parseInt(ms);
		Calendar cal = Calendar.getInstance();
		cal.set(y,m,d);
		return cal.getTime();
	}

	/**
	 * Must be declared before atime, whose initializer already calls getAccessLogDate1.
	 */
	private static final SimpleDateFormat alformatd = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss Z", Locale.US);

	static String atime = getAccessLogDate1();
	static int altc = 0;
	/**
	 * Reformats only on every sixth call: altc runs 1 to 5 returning the cached value, then
	 * reaches 6, refreshes and resets to 0.
	 */
	public static synchronized String getAccessLogDate() {
		altc++;
		if(altc > 5) {
			atime = getAccessLogDate1();
			altc = 0;
		}
		return atime;
	}
	private static String getAccessLogDate1() {
		return alformatd.format(new Date());
	}

	public static java.util.Date get24HoursAgo(java.util.Date td) {
		java.util.Date date = new java.util.Date(td.getTime()-(1*aday));
		return date;
	}
	public static java.util.Date get7DaysAgo(java.util.Date td) {
		java.util.Date date = new java.util.Date(td.getTime()-(7*aday));
		return date;
	}
	public static java.util.Date get30DaysAgo(java.util.Date td) {
		java.util.Date date = new java.util.Date(td.getTime()-(30*aday));
		return date;
	}
	public static java.util.Date get365DaysAgo(java.util.Date td) {
		java.util.Date date = new java.util.Date(td.getTime()-(365*aday));
		return date;
	}
}
