/*
 * Subscription that routes unsubscribe through Binder.i.unbind with its stored key, so the tag's
 * LocalBinder is pruned, while isUnsubscribed reports the wrapped subscription's state.
 */
package de.belvivel.bindings;

import rx.Subscription;

public final class SubscriptionWrapper implements Subscription {

    private final Subscription subscription;
    private final Object key;

    public SubscriptionWrapper(Subscription subscription, Object key) {
        this.subscription = subscription;
        this.key = key;
    }

    @Override
    public void unsubscribe() {
        Binder.i.unbind(key, subscription);
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }

}
