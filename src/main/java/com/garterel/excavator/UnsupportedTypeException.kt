package com.garterel.excavator

/**
 * Exception thrown when a requested Kotlin type has no JSON counterpart in [JSON_TYPES].
 */
class UnsupportedTypeException(val type: String) : Exception("Unsupported type: $type")
