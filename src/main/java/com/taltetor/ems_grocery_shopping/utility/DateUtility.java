package com.taltetor.ems_grocery_shopping.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility {
    public static final String TIME_FORMAT_AWS          = "EEE, dd MMM yyyy HH:mm:ss ZZZZ";
    public static final String TIME_FORMAT_DAY          = "EEE MMM dd HH:mm:ss z yyyy";
    public static final String TIME_FORMAT_UTC          = "yyyy-MM-dd HH:mm:ss z";
    public static final String TIME_FORMAT_UTC2			= "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME_FORMAT_HISTORY      = "yyyy-MM-dd'T'HH:mm:ss:ZZZZ";
    public static final String TIME_FORMAT_YMD          = "yyyy-MM-dd";


    /**
     * 1000*60*60*24 = 86,400,000 ms. It is computed in int, which fits below 2,147,483,647.
     */
    private static long ONE_DAY = (1000 * 60 * 60 * 24);

    /**
     * Strictly after: at the exact expiry instant this returns false. A negative offset moves
     * expiry earlier.
     */
    public static boolean hasExpired(final Date theDate, final int theMilliSeconds) {
        Date expirationDate = addMilliseconds(theDate, theMilliSeconds);
        Date now = new Date();
        return now.after(expirationDate);
    }

    /**
     * Chooses patterns by shape. With no "-" it tries TIME_FORMAT_DAY then TIME_FORMAT_AWS. With
     * "-" and ":" it tries TIME_FORMAT_UTC, TIME_FORMAT_UTC2, then TIME_FORMAT_AWS. With only "-" it uses
     * TIME_FORMAT_YMD. Null or no match gives null.
     */
    public static Date parse(String theTime) {
        Date date = null;
        if (theTime != null) {
            if ( !theTime.contains("-")) {
                date = parse( theTime, DateUtility.TIME_FORMAT_DAY );
                if ( date == null ) {
                    date = parse(theTime, DateUtility.TIME_FORMAT_AWS);
                }
            } else {
                if (theTime.contains(":")) {
                    date = parse(theTime, DateUtility.TIME_FORMAT_UTC);
                    if ( date == null ) {
                        date = parse(theTime, DateUtility.TIME_FORMAT_UTC2);
                    }
                    if ( date == null ) {
                        date = parse(theTime, DateUtility.TIME_FORMAT_AWS);
                    }
                } else {
                    date = parse(theTime, DateUtility.TIME_FORMAT_YMD);
                }
            }
        }

        return date;
    }
    /**
     * True unless the date lies more than 24 hours from now, so a date later today or early
     * tomorrow already counts as expired. A null date throws.
     */
    public static boolean hasExpired(final Date theDate ) {
        return !theDate.after(tomorrow());
    }

    public static Date parse(final String theDate, final String thePattern) {
        // Locale.US keeps day and month names parseable whatever the device locale. A new
        // formatter per call is used because SimpleDateFormat isn't thread-safe.
        SimpleDateFormat theFormat = new SimpleDateFormat(thePattern, Locale.US);
        return parse( theDate, theFormat );
    }

    public static Date parse(final String theDate, final SimpleDateFormat theFormat) {
        Date theParsedDate = null;
        if (theFormat != null) {
            try {
                // Parses from the start and ignores trailing text. Null input or a mismatch is
                // swallowed and gives null.
                theParsedDate = theFormat.parse(theDate);
                return theParsedDate;
            } catch (Exception e) {
            }
        }
        return theParsedDate;
    }

    /**
     *  Convert the given millisecond time into a string, applying the given format.
     * @param when the milliseconds used to create the date
     * @param format the format to be force on how the date will be presented
     * @return returns a string representation of the given milliseconds, or of today if that fails
     */
    public static String parse( final long when, final String format ) {
    	// Falls back to today in the same format. An invalid pattern makes the fallback throw too.
    	try {
            return dateToString(new Date(when), format);
    	} catch ( Exception e ) {
    	}
        return todayAsString(format);
    }

    /**
     * Returns a new {@link Date} that is the result of adding the time in milliseconds
     * to the given date.
     *
     * @param d                 {@link Date} the date whose milliseconds are to be updated
     * @param milliseconds      int the number of millisecond to add. Can be negative.
     * @return {@link Date} new Date with the time increased by the given milliseconds.
     */
	private static Date addMilliseconds(Date d, int milliseconds) {
        // An int offset limits the shift to about ±24.8 days (2^31 ms).
        long millis = d.getTime();
        return new Date(millis + milliseconds);
    }

    /**
     * Checks that the passed date is before the given date. Allows the dates to be equal.
     *
     * @param d1 The first date to compare
     * @param d2 The date to compare to
     * @return True if, and only if, d1 is equal to or before d2, False otherwise.
     */
    public static boolean beforeOrOnDate(Date d1, Date d2){
        if(null == d1 || null == d2){
            return false;
        }

        // A null on either side gives false.
        return d1.before(d2) || d1.equals(d2);
    }

    /**
     * Returns the time elapsed from then to now.
     *
     * @param then long The time to be compared.
     * @param now long The later time to be compared.
     * @return Long The difference in milliseconds between now and then
     */
    public static long calculateMilliSecondsBetween( long then, long now ){
        return ( now - then );
    }

    /**
     * Returns the whole minutes elapsed from then to now.
     * @param then Calendar The date of the lesser time to be compared.
     * @param now Calendar The date of the later time to be compared.
     * @return int the number of minutes difference between the two date entries
     */
    public static int calculateMinutesBetween( Calendar then, Calendar now ){
        long millisNow = now.getTimeInMillis();
        long millisThen = then.getTimeInMillis();

        long diffMills = millisNow-millisThen;

        // Truncates toward zero: 119,999 ms gives 1 minute. The result is negative when now is
        // earlier than then.
        return ( int ) (diffMills / 1000L / 60L); // milliseconds=>seconds=>minutes
    }

    /**
     * When either string fails to parse, falls back to a lexical String comparison, which throws
     * if d1 is null.
     */
    public static int compareDateStrings( String d1, String d2, String format ) {
        Date date1 = stringToDate(d1, format);
        Date date2 = stringToDate(d2, format);

        if ( date1 != null && date2 != null ) {
            return compareDates(date1, date2);
        } else {
            return d1.compareTo(d2);
        }
    }

    /**
     * Compares two dates to determine which one happens first.
     * Takes into account time stamps, and not just the dates themselves.
     *
     * @param d1 Date first date to compare
     * @param d2 Date second date to compare
     * @return int 0 for the same date or a null date, 1 for d1 occurring first or -1 for d2 occurring first
     */
    public static int compareDates(Date d1, Date d2){
        // A null date compares as equal. The sign runs opposite to Date.compareTo: 1 means d1 is
        // earlier.
        if(null == d1 || null == d2){
            return 0;
        }

        try{
            if(d1.before(d2)){
                return 1;
            }else if(d1.after(d2)){
                return -1;
            }else{
                return 0;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return 0;
    }


    /**
     * Converts the given date object to a string object, given a date format pattern.
     *
     * @param pDate {@link java.util.Date}   The date object to format in to the string.
     * @param pDateFormatPattern {@link String} The string representing the pattern in which to convert the date.
     * @return {@link String} The converted object.
     */
    public static String dateToString(Date pDate, String pDateFormatPattern) {
        if (pDate != null) {
            // Null gives null. Locale.US fixes day and month names.
            SimpleDateFormat vDateFormat = new SimpleDateFormat(pDateFormatPattern, Locale.US);
            return vDateFormat.format(pDate);
        }else{
            return null;
        }
    }

    /**
     * Compares two Dates to determine equality.
     *
     * @param d1 Date first date to examine
     * @param d2 Date second date to examine
     *
     * @return boolean True if and only if d1 and d2 refer to the same time down to the millisecond.
     *          False if d1 is null or otherwise not equal.
     */
    public static boolean equal(Date d1, Date d2) {
        // A null d1 gives false. A null d2 with a non-null d1 throws NullPointerException from
        // Date.compareTo.
        if( d1 == null ){
            return false;
        }

        return (d1.compareTo(d2) == 0);
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static boolean hasTimeElapsed( Date expirationDate, int timeToExpireInSeconds ) {
        // True when now is at or after the expiration plus the offset. The seconds*1000 product is
        // computed in long.
        return ( DateUtility.compareDates( new Date(), new Date( expirationDate.getTime() + timeToExpireInSeconds*1000L ) ) <= 0 );
    }

    public static boolean hasTimeExpired( long start, int timeToExpireInMilliseconds ) {
        return ( calculateMilliSecondsBetween( start, DateUtility.getTimestamp() ) >= timeToExpireInMilliseconds );
    }

    /**
     * Convert the given string representing the date into its date object representation.
     *
     * @param pDate the date text
     * @param pDateFormatPattern the pattern used to parse the date text
     * @return the converted Date object, or null if it cannot be parsed.
     */
    public static Date stringToDate(final String pDate, final String pDateFormatPattern) {
        Date date = null;
        if (pDate != null) {
            try {
                // Strips an exact ".000Z" or "+00:00" so UTC-style stamps match patterns without a
                // zone. Only ParseException is caught; an invalid pattern still throws.
                String dateHolder = StringUtility.remove(pDate, ".000Z");
                dateHolder = StringUtility.remove(dateHolder, "+00:00");
                date = new SimpleDateFormat(pDateFormatPattern, Locale.US).parse(dateHolder);
            } catch (ParseException e) {
            }
        }
        return date;
    }

    public static String todayAsString( String format ) {
        return dateToString(new Date(), format);
    }

    public static Date tomorrow() {
        // A fixed 24 hours ahead, not the same clock time the next calendar day, so the two differ
        // across a DST change.
        return new Date( System.currentTimeMillis() + ONE_DAY );
    }

    public static String tomorrowAsString(String format ) {
        return dateToString(tomorrow(), format);
    }

    public static Date yesterday() {
        return new Date( System.currentTimeMillis() - ONE_DAY );
    }

    public static String yesterdayAsString(String format ) {
        return dateToString(yesterday(), format);
    }

    public Date getDateInGMT( final Date pDate ) {
        // Treats pDate's clock time as US/Eastern. The raw offset is -5 h, so subtracting it adds
        // 5 h.
        TimeZone timeZone = TimeZone.getTimeZone( "US/Eastern" );
        Date theDate = new Date( pDate.getTime() - timeZone.getRawOffset() );
        // If daylight savings time is in effect, we have additionally subtract the DST amount
        if ( timeZone.inDaylightTime( theDate ) ) {
            // During DST another hour is removed, for +4 h overall. This only happens if the
            // result is still within DST, so near a transition the +5 h value is kept.
            final Date dstDate = new Date(theDate.getTime() - timeZone.getDSTSavings());
            // Check to make sure we still are on DST
            if ( timeZone.inDaylightTime( dstDate ) ) {
                theDate = dstDate;
            }
        }
        return theDate;
    }

}
