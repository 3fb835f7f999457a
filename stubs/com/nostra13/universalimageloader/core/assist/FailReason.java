/*
 * Stand-in for FailReason of the app's Universal-Image-Loader fork (no registry serves the fork):
 * why a load failed, handed to ImageLoadingListener.onLoadingFailed. Here it carries the exception
 * Glide reported (null when Glide gave none, e.g. for a missing address).
 */
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "FailReason(" + cause + ")";
    }
}
