package com.garterel.excavator

/**
 * Exception thrown when a JSON path in The Excavator has no elements.
 */
class EmptyPathException(val path: List<String>) : Exception("No elements in JSON path!")
