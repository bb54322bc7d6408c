// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.common

open class ExUnoException(message: String) : Exception(message)

class DefinitionNotFoundException(message: String) : ExUnoException(message)

class InvalidValueException(message: String) : ExUnoException(message)

class KeyNotSpecifiedException(message: String) : ExUnoException(message)
