package kr.co.galvazo.delivery;

/**
 * A point of GeoTrans: x and y in the units of its coordinate system (WGS84: x longitude, y latitude
 * in degrees; KATEC: metres east and north).
 */
public class GeoPoint2 {

	public double x;
	public double y;

	public GeoPoint2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
