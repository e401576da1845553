/*
 * Volley StringRequest whose form parameters come from a map given at construction; Volley encodes
 * the map that getParams returns as the POST body.
 */
package com.sybevex.starkitchensink.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyRequest extends StringRequest {

	private String				TAG		= "VolleyRequest";
	private Map<String, String>	params	= null;

	public VolleyRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public VolleyRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> obj) {
		super(method, url, listener, errorListener);
		this.params = obj;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// With the four-argument constructor this is null, and Volley then sends no body.
		return params;
	}
	
}
