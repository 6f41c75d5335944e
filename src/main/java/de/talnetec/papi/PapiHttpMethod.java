/*
 * The four HTTP verbs a request candidate can carry.
 */
package de.talnetec.papi;

public enum PapiHttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
}
