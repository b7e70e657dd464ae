/*
 * Counts how often scheduled Runnables start, keyed by task class name, but only when a boolean
 * system property is set at class load. track increments a shared concurrent map, and a daemon
 * timer prints and zeroes the nonzero counts every 15 seconds. The name comes from following a
 * chain of private fields inside the Runnable by reflection, with an exception message as the
 * fallback key.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts number of executions of each type of Runnable scheduled with ADScheduler.
 * <p>
 * System property: appdynamics.scheduler.track=true
 *
 */
public class ExecutionTracker {
    /**
     * Read once; when it is false, the map and timer are never created and track does nothing.
     */
    public static final boolean ENABLED = Boolean.getBoolean("appdynamics.scheduler.track");

    private static ConcurrentHashMap<String, AtomicInteger> counts;

    static {
        counts = null;

        if (ENABLED) {
            counts = new ConcurrentHashMap<String, AtomicInteger>();

            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    System.out
                            .println("SCHEDULE TRACK: =============================================================");
                    for (Map.Entry<String, AtomicInteger> nameVsCount: counts.entrySet()) {
                        // getAndSet(0) makes each printed count the total since the previous
                        // report, 15 seconds earlier. Keys whose count is zero stay in the map but
                        // are not printed.
                        int value = nameVsCount.getValue().getAndSet(0);
                        if (value != 0) {
                            System.out.println("SCHEDULE TRACK: " + nameVsCount.getKey() + " = " + value);
                        }
                    }
                }
            }, 15000L, 15000L);
        }
    }

    static void track(Runnable r) {

        if (ENABLED && counts != null) {
            String name = getName(r);

            AtomicInteger value = counts.get(name);

            // Two threads may both see null here. putIfAbsent keeps only the first counter, and
            // the re-read makes the losing thread increment that same counter, so no count is
            // lost.
            if (value == null) {
                value = new AtomicInteger();
                counts.putIfAbsent(name, value);
                value = counts.get(name);
            }

            value.incrementAndGet();
        }
    }

    private static String getName(Runnable r)  {
        try {
            // Unwind private field chain to find class of wrapped runnable.
            Object sync = getField(r, "sync");
            Object callable = getField(sync, "callable");
            // A missing field, a null link or an access failure anywhere in this chain lands in
            // the catch below.
            Object task = getField(callable, "task");
            Object command = getField(task, "val$command");

            return command.getClass().getName();
        } catch (Throwable e) {
            // never null, as the name is used as a map key
            return String.valueOf(e.getMessage());
        }
    }

    private static Object getField(Object r, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        return getDeclaredField(r.getClass(), fieldName, true).get(r);
    }

    /**
     * Looks the field up on cls and then, if scanSuperClass is set, up the superclass chain, and
     * makes whichever field it finds accessible. For a field declared in a superclass, the first
     * lookup fails quietly and the loop finds it. If no class in the chain declares it,
     * NoSuchFieldException is thrown.
     */
    private static Field getDeclaredField(Class cls, String fieldName, boolean scanSuperClass) throws NoSuchFieldException {
        Field field = null;
        try {
            field = cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException ex) {
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        if (field != null) {
            field.setAccessible(true);
            return field;
        }

        if (scanSuperClass) {
            while (cls != null) {
                try {
                    field = cls.getDeclaredField(fieldName);

                    if (field != null) {
                        break;
                    }
                } catch (NoSuchFieldException ignored) {
                }
                cls = cls.getSuperclass();
            }

            if (field == null) {
                throw new NoSuchFieldException();
            }
            field.setAccessible(true);
            return field;
        }

        field = cls.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field;
    }
}
