// Stand-in for com.google.android.gms.common.api.Api (Google Play services base), whose clients
// connect to Google Play services on a device, which these machines can't have: only a name for an
// API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient can use, with options of type O.
 */
public final class Api<O> {
}
