/*
 * Lists each calendar day from one DateTime to another, inclusive, as a zero-padded year_month_day
 * string.
 */
package com.brilador.sims.util;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class DateRange {

    public static ArrayList<String> getDateRange(DateTime from, DateTime to) {
        ArrayList<String> dates = new ArrayList<String>();
        String date;
        // Equal instants give a single entry. A start after the end only prints a message, and the
        // caller gets an empty list with no exception.
        if (from.getMillis() <= to.getMillis()) {
            // plusDays keeps from's time of day, so days are compared by calendar date. From 10:00
            // on the 17th to 09:00 on the 18th yields "2015_09_17" and "2015_09_18".
            for (DateTime dateVal = from; dateVal.toLocalDate().isBefore(to.toLocalDate())
                    || dateVal.toLocalDate().equals(to.toLocalDate());) {
                // The widths are fixed: the year takes four digits and the month and day two each,
                // so month 3 becomes "03".
                date = String.format("%04d", dateVal.getYear()) + "_"
                        + String.format("%02d", dateVal.getMonthOfYear()) + "_"
                        + String.format("%02d", dateVal.getDayOfMonth());
                dates.add(date);
                dateVal = dateVal.plusDays(1);
            }
        } else {
            System.out.println(
                    "Invalid time range. Start time is greater than end time.");
        }
        return dates;
    }

    public static void main(String args[]) {
        // Date-only strings parse to midnight in the default zone, so these two consecutive days
        // print two entries.
        DateTime from = DateTime.parse("2015-09-17");
        System.out.println("Start: " + from);
        DateTime to = DateTime.parse("2015-09-18");
        System.out.println("End: " + to);

        ArrayList<String> between = getDateRange(from, to);
        for (String d : between) {
            System.out.println(d);
        }
    }
}
