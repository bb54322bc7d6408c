// Stand-in for the monitoring host's SDK (com.garterel.exuno): the connection form and its checks,
// written from the collector's calls.
package com.garterel.exuno.definition

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.result.ITestResult
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The connection form: its parameters, in order, and the check of a set of settings against them.
 */
interface IConnectionInfoDefinition {
    val parameters: List<ParameterDefinition>

    fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult

    /** The settings with each optional parameter left out set to its default. */
    fun withDefaults(values: Map<String, String>): Map<String, String>
}

class ConnectionInfoDefinition : IConnectionInfoDefinition {
    override val parameters = mutableListOf<ParameterDefinition>()

    fun with(parameter: ParameterDefinition) = apply { parameters.add(parameter) }

    fun with(group: GroupDefinition) = apply { parameters.addAll(group.parameters) }

    override fun validate(connectionInfo: ConnectionInfo): ITestConnectionResult {
        val failures = parameters.mapNotNull { parameter ->
            val value = connectionInfo.values[parameter.name]
            when {
                value.isNullOrBlank() && parameter.optional -> null
                value.isNullOrBlank() -> ExUnoTestResult(parameter.name, parameter.label, false,
                    "${parameter.label} (${parameter.name}) is required")
                else -> parameter.validateComponent(value).takeUnless { it.passed }
            }
        }
        return if (failures.isEmpty()) {
            ExUnoTestConnectionResult(ExUnoTestResult("connection_info", "Connection Info", true))
        } else {
            ExUnoTestConnectionResult(failures)
        }
    }

    override fun withDefaults(values: Map<String, String>): Map<String, String> {
        val filled = values.toMutableMap()
        // Plain defaults first, so that a default which follows another parameter sees its value
        parameters.sortedBy { it.default is DynamicPortBasedOnEnumSsl }
            .filter { it.optional && filled[it.name].isNullOrBlank() }
            .forEach { parameter -> parameter.defaultFor(filled)?.let { filled[parameter.name] = it } }
        return filled
    }
}

class GroupDefinition(val name: String, val label: String) {
    val parameters = mutableListOf<ParameterDefinition>()
    var credentialSet = false
    var advanced = false

    fun asCredentialSet() = apply { credentialSet = true }

    fun asAdvanced() = apply { advanced = true }

    fun with(parameter: ParameterDefinition) = apply {
        parameter.group = name
        parameters.add(parameter)
    }
}

open class ParameterDefinition(val name: String, val label: String) {
    var group: String? = null
    var description: String? = null
    var optional = false
    var default: Any? = null
    var sensitive = false

    fun withDescription(description: String) = apply { this.description = description }

    fun asSensitive() = apply { sensitive = true }

    fun asOptionalWithDefault(default: Any) = apply {
        optional = true
        this.default = default
    }

    /** The default as text for the given settings, or null when there is none. */
    fun defaultFor(values: Map<String, String>): String? =
        when (val value = default) {
            is DynamicPortBasedOnEnumSsl -> value.portFor(values[value.sslParameter])?.toString()
            else -> value?.toString()
        }

    /** Checks one given value; a plain parameter takes any text. */
    open fun validateComponent(component: String): ITestResult = pass()

    protected fun pass(): ITestResult = ExUnoTestResult(name, label, true)

    protected fun fail(component: String, why: String): ITestResult =
        ExUnoTestResult(name, label, false,
            "${label} ($name)${if (sensitive) "" else " value '$component'"} is not valid: $why")
}

class HostnameParameterDefinition(name: String, label: String) : ParameterDefinition(name, label) {
    private var fqdn = false
    private var shortName = false
    private var ipv4 = false
    private var ipv6 = false

    fun acceptFqdn() = apply { fqdn = true }

    fun acceptShortName() = apply { shortName = true }

    fun acceptIpv4() = apply { ipv4 = true }

    fun acceptIpv6() = apply { ipv6 = true }

    override fun validateComponent(component: String): ITestResult {
        val labels = component.split(".")
        val isIpv4 = labels.size == 4 && labels.all { it.matches(OCTET) && it.toInt() <= 255 }
        val isName = component.length <= 253 && labels.all { it.matches(LABEL) }
        val accepted = (ipv4 && isIpv4) ||
                (fqdn && !isIpv4 && isName && labels.size > 1 && !labels.last().matches(DIGITS)) ||
                (shortName && isName && labels.size == 1 && !component.matches(DIGITS)) ||
                (ipv6 && component.contains(':') && isIpv6(component))
        return if (accepted) pass() else fail(component, "expected a host name or an IP address")
    }

    private fun isIpv6(component: String): Boolean =
        try {
            // The brackets make this a literal address: it is parsed, never looked up
            InetAddress.getByName("[$component]")
            true
        } catch (e: UnknownHostException) {
            false
        }

    private companion object {
        val OCTET = Regex("\\d{1,3}")
        val DIGITS = Regex("\\d+")
        val LABEL = Regex("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")
    }
}

/**
 * A port default that follows the SSL mode, one port for each mode in the order No SSL, No Verify,
 * Verify.
 */
class DynamicPortBasedOnEnumSsl(val sslParameter: String, noSsl: Int, noVerify: Int, verify: Int) {
    private val ports = mapOf(SSL_MODES[0] to noSsl, SSL_MODES[1] to noVerify, SSL_MODES[2] to verify)

    fun portFor(sslMode: String?): Int? = ports[sslMode]

    override fun toString(): String = ports.entries.joinToString { "${it.value} with ${it.key}" }
}

open class BoundedIntegerParameterDefinition(name: String, label: String) : ParameterDefinition(name, label) {
    var min = Int.MIN_VALUE
    var max = Int.MAX_VALUE

    fun withMin(min: Int) = apply { this.min = min }

    fun withMax(max: Int) = apply { this.max = max }

    override fun validateComponent(component: String): ITestResult {
        val value = component.trim().toIntOrNull()
        return if (value != null && value in min..max) pass()
        else fail(component, "expected a whole number from $min to $max")
    }
}

class PortParameterDefinition(name: String, label: String) : BoundedIntegerParameterDefinition(name, label) {
    init {
        withMin(1)
        withMax(65535)
    }
}

open class EnumParameterDefinition(name: String, label: String) : ParameterDefinition(name, label) {
    val validValues = linkedMapOf<String, String>()

    fun withValidValue(value: String, label: String, description: String) = apply {
        validValues[value] = "$label: $description"
    }

    override fun validateComponent(component: String): ITestResult =
        if (component in validValues) pass()
        else fail(component, "expected one of ${validValues.keys.joinToString()}")
}

class SslParameterDefinition(name: String, label: String) : EnumParameterDefinition(name, label) {
    init {
        withValidValue(SSL_MODES[0], SSL_MODES[0], "plain HTTP")
        withValidValue(SSL_MODES[1], SSL_MODES[1], "HTTPS without checking the certificate")
        withValidValue(SSL_MODES[2], SSL_MODES[2], "HTTPS with the certificate checked")
    }
}

open class BooleanParameterDefinition(name: String, label: String) : ParameterDefinition(name, label) {
    override fun validateComponent(component: String): ITestResult =
        if (component == "true" || component == "false") pass()
        else fail(component, "expected true or false")
}

val SSL_MODES = listOf("No SSL", "No Verify", "Verify")
