package base.hubble.subscriptions

import com.jalbebex.actors.Actor

/**
 * Asks the user whether to start a free trial; answered with a Boolean.
 */
data class AskForConfirmationToApplyFreeTrial(val from: Actor)
