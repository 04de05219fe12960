/*
 * Exception that carries an HTTP-style status code, which stays 0 when the no-argument constructor
 * is used.
 */
package com.dalnobex.event.dao.remote.exception

class WebServiceException : Exception {

    var statusCode: Int = 0

    /**
     * True for 401, 403, 503 and 205, the same codes that MyHandlerImpl routes to a logout or to
     * navigation.
     */
    val isUnAuthorized: Boolean
        get () {
            return (statusCode == 401 || statusCode == 403 || statusCode == 503 || statusCode == 205)
        }

    constructor() : super()

    constructor(message: String, statusCode: Int) : super(message) {
        this.statusCode = statusCode
    }

    constructor(message: String, cause: Throwable, statusCode: Int) : super(message, cause) {
        this.statusCode = statusCode
    }

    constructor(cause: Throwable, statusCode: Int) : super(cause) {
        this.statusCode = statusCode
    }
}
