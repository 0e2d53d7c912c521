// Replacement for AMap's search service: a city suggested for a keyword (none are ever suggested).
package com.amap.api.services.core;

public class SuggestionCity {
}
