/*
 * Lets boolean parameters accept any letter case by lowercasing the input before the base check,
 * so "TRUE" is validated as "true".
 */
package com.garterel.f5.bigip

import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.result.ITestResult

internal class LaxBooleanParameterDefinition(name: String, label: String) : BooleanParameterDefinition(name, label) {
    override fun validateComponent(component: String): ITestResult {
        val lowerComponent = component.toLowerCase()
        return super.validateComponent(lowerComponent)
    }
}
