package base.hubble.subscriptions

import com.jalbebex.actors.Actor

/**
 * Asks the user whether to put the device on the subscription; answered with a Boolean.
 */
data class AskForConfirmationToApplySubscription(val from: Actor, val subscription: DeviceSubscription)
