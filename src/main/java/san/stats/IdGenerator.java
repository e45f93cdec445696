/*
 * Hands out increasing event ids from one static counter. init seeds the counter from a record's
 * id, else from the last id stored in IdSettings, else from a start id built from the current UTC
 * time. nextId returns the counter and then increments it, and saveId stores a record's id so a
 * later init can continue from it.
 */
package san.stats;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import san.db.EventRecord;
import san.logging.Logger;
import san.utils.Assert;
import san.utils.IdSettings;

public final class IdGenerator {

    private static long lastId = -1;

    // Builds a start id from the current UTC date and time.
    private static long createInitialId() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        // Gives 19 digits: a leading 1, the last digit of the year, two digits each for month
        // (zero-based in Calendar), day, hour, minute and second, then seven zeros that leave room
        // for ids counted up from it.
        String idString = String.format(Locale.US,
                "1%01d%02d%02d%02d%02d%02d0000000",
                calendar.get(Calendar.YEAR) % 10,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));

        try {
            return Long.parseLong(idString);
        } catch (Exception ignored) //NOSONAR
        {
            return 1000000000000000000L;
        }
    }

    public static void saveId(EventRecord record) {
        long id = record.getId();
        Assert.isTrue(id >= 0);
        // An id of 0 counts as unset and is not stored; a negative id fails the assertion.
        if (id == 0) return;
        IdSettings.setLastId(id);
    }

    public static void init(EventRecord record) {
        synchronized (IdGenerator.class) {
            long id = record.getId();
            if (id == 0) {
                id = IdSettings.getLastId();
            }

            if (id == 0) {
                id = IdGenerator.createInitialId();
            }
            // Seeding one past the known id makes the first nextId larger than any id already
            // used.
            lastId = id + 1;
        }
    }

    public static long nextId() {
        if (Logger.isDebug()) {
            // The counter stays -1 until init runs, which this check catches only in debug builds.
            Assert.isTrue(lastId >= 0);
        }

        synchronized (IdGenerator.class) {
            return lastId++;
        }
    }
}
