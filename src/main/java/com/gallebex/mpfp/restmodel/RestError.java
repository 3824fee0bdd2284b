package com.gallebex.mpfp.restmodel;

/**
 * Body of an HTTP 420 reply of the catalog services, e.g. {"message":"Expired token - date ..."}.
 */
public class RestError extends BaseModel {

	private String message;

	public RestError() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "RestError [message=" + message + "]";
	}
}
