// Stand-in for Room 1.1's Room: the builder entry point; finds the hand-written <Name>_Impl by reflection.
package android.arch.persistence.room;

import android.content.Context;

public class Room {
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        return new RoomDatabase.Builder<>(context, klass, name);
    }

    static <T> T getGeneratedImplementation(Class<T> klass) {
        String implName = klass.getName().replace('$', '_') + "_Impl";
        try {
            return klass.cast(Class.forName(implName, true, klass.getClassLoader()).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot find implementation " + implName + " for " + klass.getName(), e);
        }
    }
}
