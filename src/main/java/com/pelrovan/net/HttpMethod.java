/*
 * Request kind for HttpPoster.send and ServerRequest; only POST sends anything.
 */
package com.pelrovan.net;

public enum HttpMethod {

    GET, POST
}
