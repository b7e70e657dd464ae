/*
 * Checks the agent's own map, set, list, boolean and atomic types, in several places comparing
 * them against the behaviour of the standard types they stand in for.
 */
package com.fenvetra.ee.util.javaspecific.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicBooleanImpl;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicDoubleImpl;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicIntegerImpl;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicLongImpl;
import com.fenvetra.ee.util.javaspecific.atomic.AgentAtomicReferenceImpl;
import com.fenvetra.ee.util.javaspecific.mutable.ADBoolean;
import com.fenvetra.ee.util.spi.IAgentAtomicBoolean;
import com.fenvetra.ee.util.spi.IAgentAtomicInteger;
import com.fenvetra.ee.util.spi.IAgentAtomicLong;
import com.fenvetra.ee.util.spi.IAgentAtomicReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class CollectionsTest {

    @Test
    void arrayMapGrowsByItsIncrement() {
        // Runs the class's main with no arguments; the test relies only on it returning normally.
        ADArrayMap.main(new String[0]);
        ADArrayMap<String> map = new ADArrayMap<>(2, 5);
        map.put(7, "seven");
        map.put(1, "one");
        // Putting null for an existing key makes get return null, the same result as for key 9,
        // which was never stored.
        map.put(1, null);
        // reset is called after the puts and the entry for 7 is still readable, so stored values
        // survive it.
        map.reset(99);
        assertEquals("seven", map.get(7));
        assertNull(map.get(1));
        assertNull(map.get(9));
    }

    @Test
    void concurrentSetKeepsEachElementOnce() {
        ADConcurrentSet<String> set = new ADConcurrentSet<>();
        assertTrue(set.isEmpty());
        assertTrue(set.add("a"));
        // A duplicate add returns false and leaves the size at 2 once "b" is added.
        assertFalse(set.add("a"));
        set.add("b");
        assertEquals(2, set.size());
        assertTrue(set.contains("b"));
        Set<String> seen = new HashSet<>();
        // Both iterators are drained into one HashSet, so the check covers membership but not
        // order.
        set.itemsIterator().forEachRemaining(seen::add);
        set.iterator().forEachRemaining(seen::add);
        assertEquals(Set.of("a", "b"), seen);
        assertEquals(Set.of("a", "b"), new HashSet<>(set.getProperSet()));
        assertTrue(set.remove("a"));
        // Removing an element that is already gone returns false instead of failing.
        assertFalse(set.remove("a"));
        set.clear();
        assertTrue(set.isEmpty());
    }

    @Test
    void objectListHashFollowsItsContents() {
        // The list is mutated in step with an ArrayList and its hash is compared after each
        // change, so it must follow the java.util.List hash rule: start at 1, then h = 31 * h +
        // element hash for each element.
        ADImmutableObjectList<String> list = new ADImmutableObjectList<>(List.of("a", "b"));
        List<String> plain = new ArrayList<>(List.of("a", "b"));
        assertEquals(plain.hashCode(), list.hashCode());
        list.add("c");
        plain.add("c");
        assertEquals(plain.hashCode(), list.hashCode());
        list.set(0, "z");
        plain.set(0, "z");
        assertEquals(plain.hashCode(), list.hashCode());
        list.remove("b");
        plain.remove("b");
        assertEquals(plain, list);
        assertEquals(plain.hashCode(), list.hashCode());
        list.clear();
        // An empty list hashes to the starting value of that rule, 1.
        assertEquals(1, list.hashCode());
    }

    @Test
    void booleansAndAtomics() {
        // Parsing ignores case, so "TRUE" gives true; text such as "yes" and a null input give
        // null rather than false.
        ADBoolean yes = ADBoolean.parse("TRUE");
        assertTrue(yes.get());
        assertEquals(new ADBoolean(false), ADBoolean.parse("false"));
        assertNull(ADBoolean.parse("yes"));
        assertNull(ADBoolean.parse(null));
        // A null boolean prints as "unknown"; a present one prints its current value, so after
        // set(false) it prints "false".
        assertEquals("unknown", ADBoolean.toString(null));
        yes.set(false);
        assertEquals("false", ADBoolean.toString(yes));

        IAgentAtomicBoolean flag = new AgentAtomicBooleanImpl();
        assertTrue(flag.compareAndSet(false, true));
        // The second compare-and-set fails because the flag already holds true.
        assertFalse(flag.compareAndSet(false, true));
        IAgentAtomicInteger count = new AgentAtomicIntegerImpl(5);
        assertEquals(6, count.incrementAndGet());
        // decrementValueAndGet subtracts its argument: 6 - 4 = 2.
        assertEquals(2, ((AgentAtomicIntegerImpl) count).decrementValueAndGet(4));
        IAgentAtomicLong time = new AgentAtomicLongImpl(10L);
        assertTrue(time.compareAndSet(10L, 20L));
        assertEquals(20L, time.get());
        IAgentAtomicReference<String> ref = new AgentAtomicReferenceImpl<>("old");
        assertEquals("old", ref.getAndSet("new"));
        // toString gives the referenced value, here the string set by getAndSet.
        assertEquals("new", ref.toString());
        AgentAtomicDoubleImpl ratio = new AgentAtomicDoubleImpl(0.5);
        ratio.set(0.25);
        assertEquals(0.25, ratio.get());
    }
}
