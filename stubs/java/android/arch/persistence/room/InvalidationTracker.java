// Stand-in for Room 1.1's InvalidationTracker: nothing in the app observes tables, so it has no observers to notify.
package android.arch.persistence.room;

public class InvalidationTracker {
    /**
     * Both arguments are ignored.
     */
    public InvalidationTracker(RoomDatabase database, String... tableNames) {
    }
}
