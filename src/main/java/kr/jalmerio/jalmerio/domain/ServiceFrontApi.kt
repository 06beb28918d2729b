/*
 * Holds the shared HttpClient that the Koin domain module builds and configures.
 */
package kr.jalmerio.jalmerio.domain

import io.ktor.client.HttpClient

class ServiceFrontApi(val client: HttpClient)
