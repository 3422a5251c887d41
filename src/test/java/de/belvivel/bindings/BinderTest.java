/*
 * Checks the global Binder: subscriptions grouped under one tag object can be ended one at a time
 * or all at once, a property binding ends cleanly, and a binding held only through the binder
 * still fires after garbage collection.
 */
package de.belvivel.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.belvivel.bindings.properties.Property;
import de.belvivel.bindings.properties.ValueProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class BinderTest {

    private final Object tag = new Object();

    @Test
    public void unbindByTagAndBySubscription() {
        PublishSubject<String> a = PublishSubject.create();
        PublishSubject<String> b = PublishSubject.create();
        // Only a's subscription is kept, so the next steps can show that ending it leaves b's
        // binding under the same tag alive.
        Subscription sa = Binder.i.bind(tag, a, s -> { });
        Binder.i.bind(tag, b, s -> { });

        sa.unsubscribe();
        assertFalse(a.hasObservers());
        assertTrue(b.hasObservers());

        Binder.i.unbind(tag);
        assertFalse(b.hasObservers());
    }

    @Test
    public void unbindDoubleWrappedPropertySubscription() {
        ValueProperty<Integer> p = Property.create(1);
        List<Integer> seen = new ArrayList<>();
        Subscription s = Binder.i.bind(tag, p, seen::add);
        s.unsubscribe();
        p.set(2);
        // The listener got the value 1 at bind time but not 2, and the returned handle reports
        // itself ended.
        assertEquals(List.of(1), seen);
        assertTrue(s.isUnsubscribed());
    }

    @Test
    public void propertyBindingSurvivesGc() {
        ValueProperty<String> p = Property.create("a");
        List<String> seen = new ArrayList<>();
        p.bind(tag, seen::add);
        // The probe has no strong reference, so once it is cleared the collector has run at least
        // once; at most 20 gc requests are made.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 20 && probe.get() != null; i++) {
            System.gc();
        }
        p.set("b");
        assertEquals(List.of("a", "b"), seen);
        Binder.i.unbind(tag);
    }

}
