// Stand-in for the monitoring host's SDK (com.garterel.exuno), written from the collector's calls.
package com.garterel.exuno.common

enum class ExUnoCategory { CPU, DETAILS, DISK, MEMORY, NETWORK, STATUS, USER_CONFIGURATION }

enum class ExUnoUnit {
    BITS, BITS_PER_SECOND, CONNECTIONS, DAYS, MEBIBYTES, PACKETS, PACKETS_PER_SECOND,
    PERCENT, PER_SECOND, REQUESTS, SESSIONS, UNITLESS
}

enum class ExUnoDataType { STRING, BOOLEAN, INTEGER, COUNTER, FLOAT }
