/*
 * The two HTTP verbs a request can use, GET and POST.
 */
package com.cmcm.cmgame.http

enum class HttpMethod {
    GET, POST
}
