package com.garterel.excavator

import com.google.gson.JsonElement

/**
 * Exception thrown when a [JsonElement] has a type other than the expected JSON type.
 * @property element the [JsonElement] with the unexpected type
 */
class UnexpectedTypeException(
        val element: JsonElement,
        val expectedJsonType: String,
        val path: List<String>?
) : JsonException(
        "Unexpected ${if (element.isJsonNull) {
            "null value"
        } else {
            "type ${element.jsonType()} for JSON value $element"
        }}${if (path == null) {
            ""
        } else {
            " at JSON Pointer ${toJsonPointer(path)}"
        }}; expected $expectedJsonType"
)
