package com.gallebex.mpfp.data;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query string from QueryParams in the order they were added, e.g. "a=b&c=d". Values
 * flagged for encoding are URL-encoded, so "General List" becomes "General+List".
 */
public class QueryStringParams {

	private List<QueryParam> params = new ArrayList<QueryParam>();

	public void add(QueryParam param) {
		params.add(param);
	}

	public String getQueryString() {
		StringBuilder query = new StringBuilder();
		for (QueryParam param : params) {
			if (query.length() > 0) {
				query.append("&");
			}
			query.append(param.getName()).append("=");
			if (param.isEncode()) {
				query.append(URLEncoder.encode(param.getValue()));
			} else {
				query.append(param.getValue());
			}
		}
		return query.toString();
	}
}
