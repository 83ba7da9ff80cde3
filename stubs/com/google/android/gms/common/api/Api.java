// Stand-in for Google Play services' Api (not to be had here): names an API and its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
}
