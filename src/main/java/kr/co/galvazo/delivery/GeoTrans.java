package kr.co.galvazo.delivery;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Converts points between the coordinate systems by type: 0 = WGS84 degrees, 1 = KATEC, the metre
 * grid of the center's coordinates (transverse Mercator on Bessel 1841, origin 38N 128E).
 */
public class GeoTrans {

	private static final CRSFactory CRS = new CRSFactory();
	private static final CoordinateReferenceSystem[] SYSTEMS = {
		CRS.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs"),
		CRS.createFromParameters("KATEC", "+proj=tmerc +lat_0=38 +lon_0=128 +k=0.9999 +x_0=400000 +y_0=600000"
				+ " +ellps=bessel +towgs84=-146.43,507.89,681.46 +units=m +no_defs"),
	};

	public static GeoPoint2 convert(int from, int to, GeoPoint2 point) {
		ProjCoordinate out = new ProjCoordinate();
		new CoordinateTransformFactory().createTransform(SYSTEMS[from], SYSTEMS[to])
				.transform(new ProjCoordinate(point.x, point.y), out);
		return new GeoPoint2(out.x, out.y);
	}
}
