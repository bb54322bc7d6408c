package com.garterel.excavator

/**
 * Base class for exceptions thrown while reading JSON in The Excavator.
 */
open class JsonException(msg: String) : Exception(msg)
