// Replacement for the project's private com.f1llib library (not served by any registry):
// the HTTP method and response status names that requests and their callbacks use.
package com.f1llib.requestdata;

public class FProtocol {

    public enum HttpMethod {
        GET("GET"), POST("POST");

        private final String value;

        HttpMethod(String value) {
            this.value = value;
        }

        public String toValue() {
            return value;
        }
    }

    public static class NetDataProtocol {
        public enum ResponseStatus {
            /** No network connection: nothing was sent. */
            LOAD_NET_DISCONNENT,
            /** The request failed: no answer, an HTTP error, or the judger refused the body. */
            LOAD_ERROR
        }
    }
}
