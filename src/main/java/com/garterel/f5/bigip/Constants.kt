/*
 * Holds the shared string keys for the F5 collector: parameter names read from connection info,
 * test types and their labels, REST endpoint paths, request and JSON field keys, and platform IDs.
 * The parameter-name constants are also passed to ConnectionInfoDefinition, so changing a value
 * here renames that parameter for users. Most entries are compile-time constants; the three lists
 * are plain vals.
 */
package com.garterel.f5.bigip

object Constants {
    /**
     * Parameter names
     */
    const val EXCLUDE_NODES_AND_POOL_MEMBERS: String = "exclude_nodes_and_pool_members"
    const val EXCLUDE_RELATIONSHIPS: String = "exclude_relationships"
    const val MAX_CONCURRENT_REQUESTS: String = "max_concurrent_requests"
    const val AUTHENTICATION_METHOD: String = "authentication_method"
    /**
     * These values act both as the stored enum keys and, in ConnectionInfoDefinition, as the
     * matching display labels.
     */
    const val AUTHENTICATION_METHOD_BASIC: String = "Basic"
    const val AUTHENTICATION_METHOD_TOKEN: String = "Token"

    /**
     * Testing data.
     */
    const val LOGIN_TEST_TYPE: String = "can_log_in"
    /**
     * Each test type is a snake_case key paired with a title-case label constant beside it.
     */
    const val LOGIN_TEST_LABEL: String = "Can Log In"
    const val ENDPOINT_TEST_TYPE: String = "request_endpoint"
    const val ENDPOINT_TEST_LABEL: String = "Request Endpoint"
    const val PHYSICAL_DEVICE_TEST_TYPE: String = "physical_device"
    const val PHYSICAL_DEVICE_TEST_LABEL: String = "Physical Device"
    const val VIRTUAL_DEVICE_TEST_TYPE: String = "virtual_device"
    const val VIRTUAL_DEVICE_TEST_LABEL: String = "Virtual Device"
    /**
     * Some of the endpoints used to build the test definition
     */
    private const val SYS_PROVISION_STATS_ENDPOINT: String = "/mgmt/tm/sys/provision/stats"
    const val DEVICE_ENDPOINT: String = "/mgmt/tm/cm/device"
    const val VERSION_ENDPOINT: String = "/cm"
    /**
     * This public list is the only way outside code reaches the private provision-stats path, and
     * it currently holds that single entry.
     */
    val TEST_ENDPOINTS: List<String> = listOf(SYS_PROVISION_STATS_ENDPOINT)

    /**
     * Json keys and config request keys.
     */
    const val NAME_FIELD: String = "name_field"
    const val PAGING: String = "paging"
    const val JSON_KEY: String = "json_key"
    const val ACCESSOR: String = "accessor"
    const val DESCRIPTION: String = "description"
    const val METRIC_TAG: String = "metric_tag"
    const val CALCULATION_TAG: String = "calculation_tag"
    const val DEVICE_REQUEST: String = "device_request"
    const val LICENSING_REQUEST: String = "licensing_request"
    const val HOST_INFO_REQUEST: String = "host_info_request"
    const val CPU_INFO_REQUEST: String = "cpu_info_request"
    const val GENERAL_REQUEST: String = "general_request"
    const val STATS_REQUEST: String = "stats_request"
    const val EXTRA_REQUEST: String = "extra_request"
    const val NORMALIZE_STRING: String = "normalize_string"
    /**
     * This list gathers the seven request keys declared above; a new request key appears here only
     * if it is added by hand.
     */
    val ALL_REQUESTS: List<String> = listOf(
        DEVICE_REQUEST, LICENSING_REQUEST, HOST_INFO_REQUEST, CPU_INFO_REQUEST, GENERAL_REQUEST, STATS_REQUEST, EXTRA_REQUEST
    )
    const val HOST_AND_PORT: String = "hostPort"
    const val SELF_LINK: String = "selfLink"
    const val SELF_LINK_RAW: String = "selfLink"
    const val FULL_PATH: String = "fullPath"
    const val POOL_NAME: String = "poolName"
    const val NODE_NAME: String = "nodeName"
    const val APP_SERVICE: String = "application_service"
    const val CHASSIS_SERIAL_NUMBER: String = "chassisSerialNumber"
    const val CPU_INFO: String = "cpuInfo"
    const val SHORT_NAME: String = "shortName"
    const val BIG_IP_SYSTEM_KEY: String = "big_ip_system"
    /**
     * Unlike the other plain keys, this value contains a dot.
     */
    const val FQDN: String = "fqdn.tmName"
    const val CPU_PROVISIONED: String = "cpu"
    const val MEMORY_PROVISIONED: String = "memory"
    const val HOST_MEMORY_PROVISIONED: String = "host_memory"
    const val DISK_PROVISIONED: String = "disk"
    const val POOL_TO_USE: String = "pool"
    const val CPU_IDLE_TICKS: String = "idle"
    /**
     * Both lowercase and uppercase forms of each ID are listed, so an exact string match handles
     * either casing.
     */
    val VIRTUAL_PLATFORM_IDS: List<String> = listOf("z100", "z101", "Z100", "Z101")
}
