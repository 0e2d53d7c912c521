// Replacement for AMap's search service: a POI's details (the app never asks for them).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
