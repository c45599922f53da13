/*
 * Data class holding one boolean flag, with generated equality, hashing and copy.
 */
package com.jalbebex.devicecommunication

data class SetStop(
    val stop: Boolean
    )
