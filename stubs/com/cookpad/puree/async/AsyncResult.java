package com.cookpad.puree.async;

/**
 * Stand-in for Puree (not served by any registry here): how an output tells its buffer how one
 * batch handed to emit ended.
 */
public interface AsyncResult {
    void success();

    void fail();
}
