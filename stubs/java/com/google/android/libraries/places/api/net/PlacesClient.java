// Stand-in for the Places SDK's PlacesClient (Google's service can't be reached here); the app
// only declares a field of this type.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
