package com.dalnobex.event

import eventserver.EventServer

/** Starts the stub event server once and points the app at it (BuildConfig.API_URL reads event.api.url). */
object StubServer {
    val server: EventServer by lazy {
        EventServer.start(0).also { System.setProperty("event.api.url", it.url()) }
    }
}
