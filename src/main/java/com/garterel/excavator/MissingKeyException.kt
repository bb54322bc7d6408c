package com.garterel.excavator

/**
 * Exception thrown when the last key of a JSON path is not present in the object reached.
 */
class MissingKeyException(val path: JPath) : JsonException("No value at JSON Pointer ${toJsonPointer(path)}")
