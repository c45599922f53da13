/*
 * Immutable wrapper holding a list of DeviceSubscription values, compared by contents.
 */
package base.hubble.subscriptions

data class SubscriptionStatus(
    val subscriptions: List<DeviceSubscription>,
)
