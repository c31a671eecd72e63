/*
 * Defines a checked exception type that carries neither a message nor a cause.
 */
package com.dalsarix.terrabotsfe;

public class GLOutOfMemoryError extends Exception {
    private static final long serialVersionUID = 5558189803298931994L;

    public GLOutOfMemoryError() {
        super();
    }
}
