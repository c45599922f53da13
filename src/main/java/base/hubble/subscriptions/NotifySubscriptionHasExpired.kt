package base.hubble.subscriptions

import com.jalbebex.actors.Actor

/**
 * Tells the requestor that the given subscription has expired.
 */
data class NotifySubscriptionHasExpired(val from: Actor, val subscription: DeviceSubscription)
