/*
 * Holds a signed length of time as whole seconds plus a nanosecond part kept in 0 to 999,999,999,
 * so a negative value has negative seconds and a positive nanos. The factories normalize their
 * input into that pair and pass it through create. Comparison, equality, hashing and the
 * converters work on the pair directly, and toString renders it as ISO-8601 style text such as
 * "PT1H2M3.5S".
 */
package j$.time;

import j$.time.temporal.TemporalQueries;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.regex.Pattern;

public final class Duration implements Comparable<Duration>, Serializable {

    public static final Duration ZERO = new Duration(0, 0);

    public int getNano() {
        return nanos;
    }

    public long getSeconds() {
        return seconds;
    }

    private final long seconds;
    private final int nanos;


    private Duration(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    /**
     * Every factory ends here, so each zero-length result is the ZERO instance; toString relies on
     * this when it tests identity with ZERO.
     */
    private static Duration create(long seconds, int nanoAdjustment) {
        if ((seconds | nanoAdjustment) == 0) {
            return ZERO;
        }
        return new Duration(seconds, nanoAdjustment);
    }

    public static Duration ofNanos(long nanos) {
        long secs = nanos / NANOS_PER_SECOND;
        int nos = (int) (nanos % NANOS_PER_SECOND);
        // Java's % keeps the sign of the dividend, so a negative remainder is moved up by one
        // second: -1 ns gives secs 0 and nos -1, which becomes secs -1 and nos 999,999,999.
        if (nos < 0) {
            nos += NANOS_PER_SECOND;  // nos is 0 .. 999,999,999
            secs--;                   // secs is -1 or less
        }
        return create(secs, nos);
    }

    public static Duration ofSeconds(long seconds, long nanoAdjustment) {
        // The whole seconds inside nanoAdjustment are folded into seconds and only the remainder
        // stays as nos, so nanoAdjustment may exceed one second either way.
        long secs = TemporalQueries.addExact(seconds, TemporalQueries.floorDiv(nanoAdjustment, NANOS_PER_SECOND));
        int nos = (int) TemporalQueries.floorMod(nanoAdjustment, NANOS_PER_SECOND);  // 0 <= nos <= 999,999,999
        return create(secs, nos);
    }

    @Override
    public final int compareTo(Duration other) {
        int cmp = Long.compare(seconds, other.seconds);
        if (cmp != 0) {
            return cmp;
        }
        // Both nanos values lie in 0 to 999,999,999, so their difference cannot overflow an int.
        return nanos - other.nanos;
    }

    @Override
    public final boolean equals(Object otherDuration) {
        if (this == otherDuration) {
            return true;
        }
        if (otherDuration instanceof Duration) {
            Duration other = (Duration) otherDuration;
            return this.seconds == other.seconds &&
                    this.nanos == other.nanos;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return ((int) (seconds ^ (seconds >>> 32))) + (51 * nanos);
    }

    public long toMillis() {
        long millis = TemporalQueries.multiplyExact(seconds, MILLIS_PER_SECOND);
        // The division drops the sub-millisecond part; seconds -1 with nanos 500,000,000 gives
        // -1000 + 500 = -500.
        millis = TemporalQueries.addExact(millis, nanos / NANOS_PER_MILLI);
        return millis;
    }

    public long toNanos() {
        long totNos = TemporalQueries.multiplyExact(seconds, NANOS_PER_SECOND);
        totNos = TemporalQueries.addExact(totNos, nanos);
        return totNos;
    }

    @Override
    public final String toString() {
        if (this == ZERO) return "PT0S";
        // A negative duration with nanos is split from seconds + 1, the whole seconds toward zero,
        // so -59.5 s (seconds -60) gives "PT-59.5S", not minutes -1 and seconds +0.5.
        // Worked example: -0.5 s is stored as seconds -1 and nanos 500,000,000. effectiveSecs is
        // 0, so "-0" is written. Then 2,000,000,000 - 500,000,000 = 1,500,000,000 is appended,
        // trailing zeros are trimmed to "15", and the '1' becomes '.', giving "PT-0.5S".
        long effectiveTotalSecs = (seconds < 0 && nanos > 0) ? seconds + 1 : seconds;
        // Java's / and % truncate toward zero, so each part keeps the sign of the total: -3,661
        // seconds gives hours -1, minutes -1 and seconds -1, printed as "PT-1H-1M-1S".
        long hours = effectiveTotalSecs / SECONDS_PER_HOUR;
        int minutes = (int) ((effectiveTotalSecs % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE);
        int effectiveSecs = (int) (effectiveTotalSecs % SECONDS_PER_MINUTE);
        StringBuilder buf = new StringBuilder(24);
        buf.append("PT");
        if (hours != 0) {
            buf.append(hours);
            buf.append('H');
        }
        if (minutes != 0) {
            buf.append(minutes);
            buf.append('M');
        }

        // With no seconds or fraction left and H or M already written, the text ends there, so
        // 3,600 seconds gives "PT1H".
        if (effectiveSecs == 0 && nanos == 0 &&
                buf.length() > 2) {
            return buf.toString();
        }

        // An int 0 carries no sign, so "-0" is written by hand when a negative duration is under
        // one whole second.
        if (seconds < 0 && nanos > 0) {
            if (effectiveSecs == 0) {
                buf.append("-0");
            } else {
                buf.append(effectiveSecs);
            }
        } else {
            buf.append(effectiveSecs);
        }
        if (nanos > 0) {
            // pos marks the leading '1' of the appended ten-digit number, which stops the zero
            // trimming and is then replaced by '.'; nanos 250,000,000 gives 1250000000, trimmed to
            // 125, then .25.
            int pos = buf.length();
            if (seconds < 0) {
                buf.append(2 * NANOS_PER_SECOND - nanos);
            } else {
                buf.append(nanos + NANOS_PER_SECOND);
            }
            while (buf.charAt(buf.length() - 1) == '0') {
                buf.setLength(buf.length() - 1);
            }
            buf.setCharAt(pos, '.');
        }
        buf.append('S');
        return buf.toString();
    }

    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long NANOS_PER_SECOND = 1000_000_000L;
    private static final int NANOS_PER_MILLI = 1000_000;
    private static final BigInteger BI_NANOS_PER_SECOND = BigInteger.valueOf(NANOS_PER_SECOND);
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    /**
     * Matches an optional sign, P, optional days, then an optional T part with hours, minutes and
     * seconds, the seconds taking up to nine fraction digits after '.' or ','; letters match in
     * either case.
     */
    private static final Pattern PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)D)?" + "(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);
}
