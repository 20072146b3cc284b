/*
 * Uses the library as a caller would: prints the system report, relates and intersects two time
 * intervals, formats a duration and loads a message from the bundle beside this file in two
 * locales.
 */
import com.lorrevan.gps.TimeInterval;
import com.utils.i18n.LocalizedMessage;
import com.utils.i18n.ResourceHolder;
import com.utils.i18n.ResourcePool;

import hu.lorrevan.common.time.Durations;
import hu.lorrevan.sysinfo.SystemInformationLogger;

import java.time.Duration;
import java.util.Locale;

/**
 * Runs with no arguments and writes every result to standard output in order.
 */
public class Example {

    record Shift(long getFromMicros, long getToMicros) implements TimeInterval<Shift> {
        @Override
        public Shift withFromToMicros(long fromMicros, long toMicros) {
            return new Shift(fromMicros, toMicros);
        }
    }

    public static void main(String[] args) {
        System.out.println(SystemInformationLogger.getSystemInformation());

        // One hour in microseconds, 3,600,000,000, the unit the shifts hold, so morning runs from
        // 8 to 12 hours after the epoch and midday from 11 to 14.
        long hour = Durations.toMicros(Duration.ofHours(1));
        Shift morning = new Shift(8 * hour, 12 * hour);
        Shift midday = new Shift(11 * hour, 14 * hour);
        // The shifts share the span from 11 to 12 hours but neither covers the other, so this
        // prints OVERLAPS.
        System.out.println("morning relates to midday as " + morning.relate(midday));
        morning.intersect(midday).ifPresent(common -> System.out.println("they share "
                + common.getFromInstant() + " to " + common.getToInstant()));
        // Both ends count, so the length is 4 hours plus 1 microsecond, which the word format
        // shows as 4 hours.
        System.out.println("a shift lasts " + Durations.wordFormatMicros(morning.getDurationMicros()));

        for (Locale locale : new Locale[] {Locale.ENGLISH, new Locale("de", "AT")}) {
            // The base name has no dots, so the files come from the class path root, where this
            // default-package class lies.
            ResourceHolder messages = ResourcePool.getInstance().getResource("messages", locale);
            LocalizedMessage greeting = LocalizedMessage.createWithKey(messages, "greeting");
            greeting.setValue("name", "Ann");
            System.out.println(locale + ": " + greeting.renderMessage());
        }
    }
}
