package com.app.poyyamozhi.kolloki;

/**
 * Permission constants. C2D_MESSAGE uses the com.app.kolloki prefix, not this package.
 */
public final class Manifest {

  public static final class permission {
    /**
     * Permission required to receive messages from the app's backend.
     */
    public static final String C2D_MESSAGE = "com.app.kolloki.permission.C2D_MESSAGE";
  }
}
