package com.soltatec.service.webprint.http;

/**
 * Annotation holding a single string value.
 */
public @interface XMethod {
    String value();
}
