/*
 * Holds what an actor's receive threw; Actor.deliver passes it to rescue, whose base version
 * rethrows it, failing the sender's future.
 */
package com.jalbebex.actors;

/**
 * Wraps what an actor's receive threw.
 */
public class ActorExecutionException extends RuntimeException {

    private final Throwable innerException;

    public ActorExecutionException(Throwable innerException) {
        super(innerException);
        this.innerException = innerException;
    }

    public Throwable getInnerException() {
        return innerException;
    }
}
