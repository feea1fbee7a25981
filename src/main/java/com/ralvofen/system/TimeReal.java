/*
 * Wraps a mutable count of seconds since the Unix epoch, converting to and from java.util.Date by
 * multiplying or dividing by 1000, and printing it as a UTC timestamp.
 */
package com.ralvofen.system;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeReal {
    public static final TimeReal minValue   = new TimeReal(0);
    /**
     * 0xFFFFFFFF is 4294967295 seconds, the largest unsigned 32-bit value.
     */
    public static final TimeReal maxValue   = new TimeReal(0xFFFFFFFFL);

    private long value;

    public TimeReal(long value) {
        this.value = value;
    }

    public void add(long seconds) {
        this.value += seconds;
    }

    public long getTicks() {
        return this.value;
    }

    public Date toDate() {
        return new Date(this.value * 1000);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            // An exact class match means a subclass instance never equals a TimeReal with the same
            // seconds.
            if (obj.getClass() == this.getClass()) {
                TimeReal tr = (TimeReal)obj;

                return (this.value == tr.value);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public String toString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(this.toDate());
    }

    public static TimeReal valueOf(Date date) {
        // Integer division drops the milliseconds, so 1999 ms gives 1 second.
        return new TimeReal(date.getTime() / 1000);
    }

    public static TimeReal first(TimeReal value1, TimeReal value2) {
        // On a tie value1 is returned, here and in last.
        return ( value1.getTicks() <= value2.getTicks() ) ? value1 : value2;
    }

    public static TimeReal last(TimeReal value1, TimeReal value2) {
        return ( value1.getTicks() >= value2.getTicks() ) ? value1 : value2;
    }

    public static long daysBetween(TimeReal d1, TimeReal d2) {
        // Truncates toward zero and is negative when d1 is earlier; a difference of 180000 seconds
        // gives 2.
        return (d1.getTicks() - d2.getTicks()) / 86400;
    }
}
