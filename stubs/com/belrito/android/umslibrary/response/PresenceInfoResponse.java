// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.response.PresenceInfoResponse:
// the server's answer to a presence-info request (Gson-readable); the app uses it only as a type.
package com.belrito.android.umslibrary.response;

public class PresenceInfoResponse {
}
