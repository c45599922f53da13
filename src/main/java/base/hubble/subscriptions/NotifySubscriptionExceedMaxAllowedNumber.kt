/*
 * Carries no fields, so copy simply returns a new, empty instance.
 */
package base.hubble.subscriptions

class NotifySubscriptionExceedMaxAllowedNumber {

    fun copy(): NotifySubscriptionExceedMaxAllowedNumber {
        return NotifySubscriptionExceedMaxAllowedNumber()
    }

}
