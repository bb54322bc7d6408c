package com.garterel.excavator

/**
 * A path into nested JSON objects, one key a segment.
 */
typealias JPath = List<String>

/**
 * Escapes one segment of a JSON Pointer as RFC 6901 asks: "~" becomes "~0" and "/" becomes "~1".
 */
fun String.jsonPointerSegment(): String = replace("~", "~0").replace("/", "~1")
