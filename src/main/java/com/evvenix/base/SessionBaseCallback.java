package com.evvenix.base;

/**
 * Lifecycle of a module's own session (for example the IM login) that follows the app's account.
 * The application registers one on AppContext; the account side calls it when the user's session
 * must exist, may be renewed, or has ended.
 */
public abstract class SessionBaseCallback {

    /**
     * The user is signed in: make sure the module's session exists.
     */
    public abstract void ensureSession();

    /**
     * The user's session was renewed: start the module's session again for it.
     */
    public abstract void releaseSession();

    /**
     * The user signed out: end the module's session.
     */
    public abstract void closeSession();
}
