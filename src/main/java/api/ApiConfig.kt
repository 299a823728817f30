package api

import http.HttpClient
import time.Clock

/**
 * Where and how the ingestion API is reached.
 */
class ApiConfig(
    val baseUrl: String,
    val httpClient: HttpClient,
    val clock: Clock
)
