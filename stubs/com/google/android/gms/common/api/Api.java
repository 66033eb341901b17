// Stand-in for com.google.android.gms.common.api.Api (play-services-base): names an API a GoogleApiClient is
// built with, such as LocationServices.API.
package com.google.android.gms.common.api;

/**
 * Unlike the real generic Api, this one takes no options type and holds nothing.
 */
public final class Api {
}
