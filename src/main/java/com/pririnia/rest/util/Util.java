package com.pririnia.rest.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

/**
 * Helpers of the web UI's calls to other servers' REST interfaces.
 */
public class Util {

	public static RestTemplate restTemplateInstance() {
		return new RestTemplate();
	}

	/** Headers carrying HTTP basic authentication of the user. */
	public static HttpHeaders createHeaders(String userName, String password) {
		HttpHeaders headers = new HttpHeaders();
		headers.set(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(StandardCharsets.UTF_8)));
		return headers;
	}
}
