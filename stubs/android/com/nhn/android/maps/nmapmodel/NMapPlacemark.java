// Stand-in for the Naver map SDK's NMapPlacemark: the reverse-geocoder result type of the data
// provider callback (no reverse geocoding is done here).
package com.nhn.android.maps.nmapmodel;

public class NMapPlacemark {
}
