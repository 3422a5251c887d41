/*
 * Checks that a list transaction queues its edits without touching the backing list, then applies
 * them in order on commit with a single notification.
 */
package de.belvivel.bindings.properties.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.belvivel.bindings.Binder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

public class ListTransactionTest {

    @Test
    public void commitAppliesInOrderAndNotifiesOnce() {
        List<String> backing = new ArrayList<>(List.of("x"));
        ListProperty<String> p = new ListProperty<>(backing);
        List<List<String>> seen = new ArrayList<>();
        Object tag = new Object();
        p.bind(tag, (Collection<String> list) -> {
            // The listener gets the backing list itself, so each state is copied before it is
            // stored.
            assertSame(backing, list);
            seen.add(new ArrayList<>(list));
        });
        assertEquals(List.of(List.of("x")), seen);

        // Traced: add z gives [x, z], clear gives [], add c gives [c], addAll gives [c, a, b], and
        // the natural sort gives [a, b, c].
        ListTransaction<String> t = p.beginTransaction().add("z").clear().add("c").addAll(List.of("a", "b"))
                .sort(Comparator.naturalOrder());
        assertEquals(List.of("x"), backing);
        t.commit();

        assertEquals(List.of("a", "b", "c"), backing);
        assertEquals(List.of(List.of("x"), List.of("a", "b", "c")), seen);
        Binder.i.unbind(tag);
    }

}
