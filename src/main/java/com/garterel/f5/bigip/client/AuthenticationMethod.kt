/*
 * Lists the two ways Client authenticates against the device.
 */
package com.garterel.f5.bigip.client

enum class AuthenticationMethod {
    TOKEN,
    BASIC
}
