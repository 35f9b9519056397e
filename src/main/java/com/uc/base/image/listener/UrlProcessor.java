/*
 * Turns a request URL into another URL string; ImageRequestBuilder falls back to
 * IdentityUrlMapper.
 */
package com.uc.base.image.listener;

public interface UrlProcessor {
	String process(String url);
}
