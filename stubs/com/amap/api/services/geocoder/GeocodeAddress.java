// Stand-in for the AMap SDK's GeocodeAddress: one answer of a forward (name to point) search; no member is read.
package com.amap.api.services.geocoder;

/**
 * Has no members, unlike AMap's GeocodeAddress, which carries the found address and its point.
 */
public class GeocodeAddress {
}
