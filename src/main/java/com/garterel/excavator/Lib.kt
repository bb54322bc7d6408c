/*
 * Reads typed values out of Gson trees by following a list of keys, and turns each mismatch it
 * checks for into a library exception that carries the path reached. digElement walks nested
 * objects one key at a time through safeGet, so a missing key raises MissingKeyException and a
 * non-object on the way raises UnexpectedTypeException. dig and digArray then convert the element
 * found to the requested Kotlin type, as asType and asTypedList do for elements already in hand.
 * Type checks go through the JSON_TYPES table, whose names also fill the expected-type text of
 * errors, and jsonType reports an element's actual JSON type with the same names.
 */
package com.garterel.excavator

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * These names are both the values of JSON_TYPES and the results of jsonType, so the expected and
 * actual types in an error message use the same words.
 */
private const val OBJECT = "object"
private const val STRING = "string"
private const val NUMBER = "number"
private const val BOOLEAN = "boolean"
private const val ARRAY = "array"
private const val NULL = "null"

/**
 * Lookup is by exact KClass, so only String, Number, Boolean, JsonObject and JsonArray work as
 * target types; asking for Int or JsonPrimitive fails with UnsupportedTypeException before any
 * JSON is read.
 */
val JSON_TYPES = mapOf(
    String::class to STRING,
    Number::class to NUMBER,
    Boolean::class to BOOLEAN,
    JsonObject::class to OBJECT,
    JsonArray::class to ARRAY
)

/**
 * Fetches the element at path below this object and returns it as T. The first lookup rejects an
 * unsupported T up front. Objects and arrays are taken with Gson's as-accessors, whose
 * IllegalStateException on a mismatch becomes UnexpectedTypeException, and scalars go through the
 * primitive checks below. pathToThis is the path already walked to reach this object.
 */
private inline fun <reified T> JsonObject.dig(path: JPath, pathToThis: JPath = listOf()): T =
    (JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString()))
        .run {
            this@dig.digElement(path, pathToThis)
                .let {
                    // Errors carry the path from the root, e.g. pathToThis ["a"] and path
                    // ["b","c"] give ["a","b","c"].
                    val fullPath = pathToThis + path

                    JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())

                    when {
                        // JSON null is only returned as-is when T itself is nullable
                        it.isJsonNull && null is T -> null as T
                        else -> when {
                            T::class == JsonObject::class -> try {
                                it.asJsonObject as T
                            } catch (e: IllegalStateException) {
                                throw unexpectedTypeException<T>(it, fullPath)
                            }
                            T::class == JsonArray::class -> try {
                                it.asJsonArray as T
                            } catch (e: IllegalStateException) {
                                throw unexpectedTypeException<T>(it, fullPath)
                            }
                            else -> try {
                                // A JSON null that gets here, because T is not nullable, fails
                                // asJsonPrimitive and is reported as an unexpected type.
                                it.asJsonPrimitive
                            } catch (e: IllegalStateException) {
                                throw unexpectedTypeException<T>(it, fullPath)
                            }.let {

                                // Checked before converting because Gson's asString and asBoolean
                                // would otherwise coerce, e.g. the number 1 would come back as the
                                // string "1"; with this check a JSON number requested as String
                                // raises UnexpectedTypeException instead.
                                val castable = when (T::class) {
                                    String::class -> it.isString
                                    Number::class -> it.isNumber
                                    Boolean::class -> it.isBoolean
                                    else -> throw UnsupportedTypeException(T::class.toString())
                                }

                                when {
                                    !castable -> throw unexpectedTypeException<T>(it, fullPath)
                                    else -> when (T::class) {
                                        String::class -> it.asString
                                        Number::class -> it.asNumber
                                        Boolean::class -> it.asBoolean
                                        else -> throw UnsupportedTypeException(T::class.toString())
                                    } as T
                                }
                            }
                        }
                    }
                }
        }

/**
 * Requires an array at path, then converts each item to T by the same rules as dig, so null items
 * pass only for a nullable T; an empty array yields an empty list.
 */
private inline fun <reified T> JsonObject.digArray(path: JPath, pathToThis: JPath = listOf()): List<T> =
    (JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString()))
        .run {
            this@digArray.digElement(path, pathToThis)
                .let {
                    val fullPath = pathToThis + path

                    JSON_TYPES[JsonArray::class] ?: throw UnsupportedTypeException(JsonArray::class.toString())

                    when {
                        // Checked explicitly so that a null or scalar at path is reported with
                        // "array" as the expected type rather than T's type.
                        it.isJsonArray -> try {
                            it.asJsonArray
                        } catch (e: IllegalStateException) {
                            throw unexpectedTypeException<JsonArray>(it, fullPath)
                        }
                        else -> throw unexpectedTypeException<JsonArray>(it, fullPath)
                    }.mapIndexed { i, j ->

                        j.let { jItem ->

                            val jsonPath = fullPath + i.toString()

                            JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())

                            when {
                                // Item errors carry the index appended as a string, e.g. the third
                                // item under ["items"] is reported at ["items","2"].
                                jItem.isJsonNull && null is T -> null as T
                                else -> when {
                                    T::class == JsonObject::class -> try {
                                        jItem.asJsonObject as T
                                    } catch (e: IllegalStateException) {
                                        throw unexpectedTypeException<T>(jItem, jsonPath)
                                    }
                                    T::class == JsonArray::class -> try {
                                        jItem.asJsonArray as T
                                    } catch (e: IllegalStateException) {
                                        throw unexpectedTypeException<T>(jItem, jsonPath)
                                    }
                                    else -> try {
                                        jItem.asJsonPrimitive
                                    } catch (e: IllegalStateException) {
                                        throw unexpectedTypeException<T>(jItem, jsonPath)
                                    }.let { jPrim ->

                                        val castable = when (T::class) {
                                            String::class -> jPrim.isString
                                            Number::class -> jPrim.isNumber
                                            Boolean::class -> jPrim.isBoolean
                                            else -> throw UnsupportedTypeException(T::class.toString())
                                        }

                                        when {
                                            !castable -> throw unexpectedTypeException<T>(jItem, jsonPath)
                                            else -> when (T::class) {
                                                String::class -> jPrim.asString
                                                Number::class -> jPrim.asNumber
                                                Boolean::class -> jPrim.asBoolean
                                                else -> throw UnsupportedTypeException(T::class.toString())
                                            } as T
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
        }

/**
 * Returns a JsonElement at a nested path; does not allow traversing through an unexpected type along the way
 * (e.g. expecting an object but receiving a number)
 */
fun JsonObject.digElement(path:  JPath, pathToThis: JPath = listOf()): JsonElement =
    when {
        // An empty path names no key, so it is rejected before safeGet, which needs a last
        // element.
        path.isEmpty() -> throw EmptyPathException(path)
        else -> run {
            var currentObj = this@digElement
            val fullPath = pathToThis + path

            (pathToThis.size + 1..fullPath.lastIndex)
                .asSequence()
                .forEach {
                    // Each step looks up only the last key of currentPath in currentObj; the
                    // longer prefix is kept for error messages. With pathToThis [] and path
                    // ["a","b","c"], indices 1..2 descend into "a" and then "b", each of which
                    // must be an object, and the final safeGet returns "c" whatever its type. For
                    // a one-key path the range is empty and only the final lookup runs.
                    val currentPath = fullPath.subList(0, it)
                    val currentElement = safeGet(currentObj, currentPath)
                    try {
                        // A JSON null or scalar in the middle of the path cannot be descended
                        // into, so it is reported with the expected type "object" and the path up
                        // to that key.
                        currentObj = currentElement.asJsonObject
                    } catch (e: IllegalStateException) {
                        throw unexpectedTypeException<JsonObject>(currentElement, currentPath)
                    }
                }
            // The last key is fetched without a type check; callers such as dig decide what type
            // it must have.
            safeGet(currentObj, fullPath)
        }
    }

/**
 * Same conversion as dig for an element already in hand; path only feeds error messages and may be
 * null.
 */
private inline fun <reified T> JsonElement.asType(path: JPath? = null): T =
    (JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString()))
        .run {
            this@asType.let {
                when {
                    it.isJsonNull && null is T -> null as T
                    else -> when {
                        T::class == JsonObject::class -> try {
                            it.asJsonObject as T
                        } catch (e: IllegalStateException) {
                            throw unexpectedTypeException<T>(it, path)
                        }
                        T::class == JsonArray::class -> try {
                            it.asJsonArray as T
                        } catch (e: IllegalStateException) {
                            throw unexpectedTypeException<T>(it, path)
                        }
                        else -> try {
                            it.asJsonPrimitive
                        } catch (e: IllegalStateException) {
                            throw unexpectedTypeException<T>(it, path)
                        }.let {

                            val castable = when (T::class) {
                                String::class -> it.isString
                                Number::class -> it.isNumber
                                Boolean::class -> it.isBoolean
                                else -> throw UnsupportedTypeException(T::class.toString())
                            }

                            when {
                                !castable -> throw unexpectedTypeException<T>(it, path)
                                else -> when (T::class) {
                                    String::class -> it.asString
                                    Number::class -> it.asNumber
                                    Boolean::class -> it.asBoolean
                                    else -> throw UnsupportedTypeException(T::class.toString())
                                } as T
                            }
                        }
                    }
                }
            }
        }

private inline fun <reified T> JsonArray.asTypedList(path: JPath? = null): List<T> =
    this.mapIndexed { i, j ->
        j.let {

            // path?.plus keeps null when no path was given, so item errors then carry no path;
            // otherwise the index is appended, e.g. ["list","0"].
            val jsonPath = path?.plus(i.toString())

            JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())

            when {
                it.isJsonNull && null is T -> null as T
                else -> when {
                    T::class == JsonObject::class -> try {
                        it.asJsonObject as T
                    } catch (e: IllegalStateException) {
                        throw unexpectedTypeException<T>(it, jsonPath)
                    }
                    T::class == JsonArray::class -> try {
                        it.asJsonArray as T
                    } catch (e: IllegalStateException) {
                        throw unexpectedTypeException<T>(it, jsonPath)
                    }
                    else -> try {
                        it.asJsonPrimitive
                    } catch (e: IllegalStateException) {
                        throw unexpectedTypeException<T>(it, jsonPath)
                    }.let { jPrim ->

                        val castable = when (T::class) {
                            String::class -> jPrim.isString
                            Number::class -> jPrim.isNumber
                            Boolean::class -> jPrim.isBoolean
                            else -> throw UnsupportedTypeException(T::class.toString())
                        }

                        when {
                            !castable -> throw unexpectedTypeException<T>(it, jsonPath)
                            else -> when (T::class) {
                                String::class -> jPrim.asString
                                Number::class -> jPrim.asNumber
                                Boolean::class -> jPrim.asBoolean
                                else -> throw UnsupportedTypeException(T::class.toString())
                            } as T
                        }
                    }
                }
            }
        }
    }

/**
 * Gson's four element kinds are checked in turn and a primitive is further split into string,
 * number or boolean; JsonNull maps to "null", and anything else throws a plain Exception.
 */
fun JsonElement.jsonType(): String =
    when {
        isJsonObject -> OBJECT
        isJsonArray -> ARRAY
        isJsonNull -> NULL
        isJsonPrimitive -> asJsonPrimitive.let {
            when {
                it.isString -> STRING
                it.isNumber -> NUMBER
                it.isBoolean -> BOOLEAN
                else -> throw Exception("Unknown type of JsonPrimitive: $it")
            }
        }
        else -> throw Exception("Unknown type of JsonElement: $this")
    }

/**
 * Only the last key of path is looked up in obj; the whole path goes into MissingKeyException. The
 * has check tells an absent key from a key holding JSON null, which is returned as JsonNull rather
 * than treated as missing.
 */
private fun safeGet(obj: JsonObject, path: List<String>): JsonElement =
    when  {
        obj.has(path.last()) -> obj.get(path.last())
        else -> throw MissingKeyException(path)
    }

/**
 * Wrapping in a JsonPrimitive makes Gson quote and escape the string, e.g. a"b becomes "a\"b".
 */
internal fun String.jsonRepr(): String = JsonPrimitive(this).toString()

/**
 * Joins the segments with "/" after a leading "/", each one passed through jsonPointerSegment,
 * e.g. ["a","b"] becomes /a/b.
 */
fun toJsonPointer(path: JPath): String =
    path.joinToString(
        separator = "/",
        prefix = "/",
        transform = String::jsonPointerSegment
    )

/**
 * Builds the error rather than throwing it, so callers write throw unexpectedTypeException(...).
 * The expected type is T's name from JSON_TYPES, such as "string", or "string or null" for a
 * nullable T; an unsupported T throws UnsupportedTypeException here instead.
 */
private inline fun <reified T> unexpectedTypeException(element: JsonElement, path: JPath?): UnexpectedTypeException =
    (JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString()))
        .run {
            UnexpectedTypeException(
                element = element,
                // nullable targets also accept null
                expectedJsonType = if (null is T) "$this or $NULL" else this,
                path = path
            )
        }
