/*
 * Empty final class that declares no fields, methods or constructors.
 */
package vn.dravatra.background.removebg;

public final class UnusedMarkerY {
}
