package com.tellevel.mobile.auth.model

/** An aggregation of info that represents the current user's login session. */
data class LoginSession(val subscriber: Subscriber, val regionProperties: RegionProperties)
