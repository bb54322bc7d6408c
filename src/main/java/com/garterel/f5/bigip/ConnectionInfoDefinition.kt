/*
 * Builds the single connection-parameter schema for the F5 endpoint: a host, an optional port, a
 * credential group, an SSL mode and an advanced group of tuning options. Each parameter is
 * configured inside apply and then attached to its parent in a following run or let block, so it
 * is complete before it is added. The port default and the authentication default refer to other
 * names, so those names must stay in step.
 */
package com.garterel.f5.bigip

import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.DynamicPortBasedOnEnumSsl
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.definition.SslParameterDefinition

/**
 * The connection information definition for the F5 Big IP endpoint collection.
 */
val CONNECTION_INFO_DEFINITION: IConnectionInfoDefinition =
    ConnectionInfoDefinition().apply {
        // User must provide host information
        HostnameParameterDefinition("host", "Host").apply {
            // The host accepts fully qualified names, short names, and both IPv4 and IPv6
            // literals; removing one of these calls would reject that form of address.
            acceptFqdn()
            acceptShortName()
            acceptIpv4()
            acceptIpv6()

            withDescription("The F5 host to connect to.")
        }.run {
            // By this point the inner apply has closed, so the apply label resolves to the outer
            // ConnectionInfoDefinition, and the host is added to it rather than to itself.
            this@apply.with(this)
        }

        // User may provide a port, if not, it will be determined based on ssl method selected
        PortParameterDefinition("port", "Port").apply {
            // The first argument must equal the name of the SSL parameter defined further down,
            // because the port default is taken from that parameter's chosen value.
            val dynamicSslDefinition = DynamicPortBasedOnEnumSsl(
                "ssl_config",
                443,
                8443,
                8443
            )
            asOptionalWithDefault(dynamicSslDefinition)

            withDescription("The port for communication to the F5 Host.")
        }.run {
            this@apply.with(this)
        }

        GroupDefinition("credentials", "Credentials").apply credentials@{
            // must specifically be a credential set
            asCredentialSet()

            // Inside the labelled apply the group is the receiver, so this one-argument with is
            // the group's own member call, not Kotlin's scope function.
            with(ParameterDefinition("username", "Username"))
            ParameterDefinition("password", "Password").apply {
                // Only the password is flagged sensitive; the username stays a plain parameter.
                asSensitive()
            }.let { password ->
                this@credentials.with(password)
            }
        }.run {
            this@apply.with(this)
        }

        SslParameterDefinition("ssl_config", "SSL Configuration").apply {
            // The default must be one of the mode names given in the description below, or it
            // would not match a valid SSL mode.
            asOptionalWithDefault("No Verify")

            withDescription(
                "The SSL mode to use when connecting to the target. Can be configured to not use SSL (No " +
                        "SSL), use SSL but do not verify the target's certificate (No Verify), and use SSL and " +
                        "verify the target's certificate (Verify)."
            )
        }.run {
            this@apply.with(this)
        }

        GroupDefinition("advanced", "Advanced").apply advanced@{
            asAdvanced()

            // The lax variant lowercases the value before validating it, and the false default
            // leaves this exclusion off unless the user enables it.
            LaxBooleanParameterDefinition(Constants.EXCLUDE_NODES_AND_POOL_MEMBERS, "Exclude Nodes and Pool Members").apply {
                asOptionalWithDefault(false)
            }.run {
                this@advanced.with(this)
            }

            LaxBooleanParameterDefinition(Constants.EXCLUDE_RELATIONSHIPS, "Exclude Relationships").apply {
                asOptionalWithDefault(false)
            }.run {
                this@advanced.with(this)
            }

            BoundedIntegerParameterDefinition("connection_timeout", "Connection Timeout (s)").apply {
                // The timeout accepts 1 to 120 seconds and falls back to 30 when omitted.
                withMax(120)
                withMin(1)
                asOptionalWithDefault(30)
                withDescription("The number of seconds to allow for connecting to the target.")
            }.run {
                this@advanced.with(this)
            }

            BoundedIntegerParameterDefinition(Constants.MAX_CONCURRENT_REQUESTS, "Max Concurrent Requests").apply {
                // Concurrency is limited to 1 through 200 requests, with 10 used when the user
                // gives no value.
                withMax(200)
                withMin(1)
                asOptionalWithDefault(10)
                withDescription("The maximum number of simultaneous requests to make to the F5 Host.")
            }.run {
                this@advanced.with(this)
            }

            EnumParameterDefinition(Constants.AUTHENTICATION_METHOD, "Authentication Method").apply {
                withValidValue(
                    Constants.AUTHENTICATION_METHOD_TOKEN,
                    "Token",
                    "F5's custom token authentication method"
                )
                withValidValue(
                    Constants.AUTHENTICATION_METHOD_BASIC,
                    "Basic",
                    "HTTP Basic Authentication"
                )
                // The default reuses the same constant as the first valid value's key, so it stays
                // a valid choice even if that constant changes.
                asOptionalWithDefault(Constants.AUTHENTICATION_METHOD_TOKEN)
            }.let { this@advanced.with(it) }
        }.run {
            // The advanced group is attached to the top-level definition only after all five of
            // its parameters have been added.
            this@apply.with(this)
        }
    }
