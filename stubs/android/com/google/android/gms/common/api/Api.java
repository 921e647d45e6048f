// Stand-in for com.google.android.gms.common.api.Api (Google Play services base), which no
// registry here serves: only a name for an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can use, with options of type O.
 */
public final class Api<O> {
}
