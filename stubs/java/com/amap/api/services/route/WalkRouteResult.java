// Replacement for AMap's search service: a walking route answer (the app never asks one).
package com.amap.api.services.route;

public class WalkRouteResult {
}
