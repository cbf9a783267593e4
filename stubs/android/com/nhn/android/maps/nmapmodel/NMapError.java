// Stand-in for the Naver map SDK's NMapError: the error a map callback reports.
package com.nhn.android.maps.nmapmodel;

public class NMapError {

	private final String message;

	public NMapError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
