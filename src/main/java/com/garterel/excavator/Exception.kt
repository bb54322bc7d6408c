package com.garterel.excavator

/**
 * Base class for [Throwable]s thrown by The Excavator. May be thrown with an optional message.
 */
open class Exception(msg: String? = null) : Throwable(msg)
