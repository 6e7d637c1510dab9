package com.amap.api.services.route;

/**
 * A stand-in for the AMap map SDK, a renderer: route search (only declared by the map screen).
 */
public class RouteSearch {
}
