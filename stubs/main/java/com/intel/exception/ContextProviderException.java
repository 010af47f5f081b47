// Stand-in for the context framework (the host program that loads providers): a provider that cannot start.
package com.intel.exception;

public class ContextProviderException extends Exception {
    public ContextProviderException() {
    }
}
