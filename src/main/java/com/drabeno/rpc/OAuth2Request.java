/*
 * Sends GET, POST and file-upload requests through one HttpClient, resolving each path against the
 * API base URL built from configuration. Every method runs its path through buildUrl, so paths
 * beginning with "http" pass unchanged and all others get the base prefix; GET first appends the
 * encoded parameters to the query string.
 */
package com.drabeno.rpc;

import com.drabeno.basic.DrabenoException;
import com.drabeno.config.AppConfiguration;
import com.drabeno.http.HttpClient;
import com.drabeno.http.OAuth2HttpClient;
import com.drabeno.http.PostParameter;
import com.drabeno.http.Response;

import java.io.File;

public class OAuth2Request{
	
	/**
	 * Read from configuration once, when the instance is created.
	 */
	protected String apiBaseUrl = AppConfiguration.getServerUrl() + AppConfiguration.getApiPath();
	protected HttpClient httpClient = new HttpClient();
	
	
    public Response uploadRequest(String name, String path, PostParameter[] postParams, File file, boolean authenticate) throws DrabenoException {
        return httpClient.upload(name, buildUrl(path), postParams, file, authenticate);
    }

    public Response getRequest(String path, PostParameter[] params, boolean authenticate)  {
    	if (params != null && params.length>0){
    		// Picks the separator so parameters extend any existing query, e.g. "items?page=2"
    		// becomes "items?page=2&" followed by the encoded params.
    		if(path.indexOf("?")==-1)
    			path += "?" + OAuth2HttpClient.encodeParameters(params);
    		else
    			path += "&" + OAuth2HttpClient.encodeParameters(params);
    	}
        return httpClient.get(buildUrl(path), authenticate);
    }

    protected String getBaseUrl() {
        return this.apiBaseUrl;
    }

    // Relative paths are resolved against the base URL; absolute http(s) URLs are used as they are
    protected String buildUrl(String path){
        return path.indexOf("http") != 0 ? getBaseUrl() + path : path;
    }
    
    public Response postRequest(String path, PostParameter[] params, boolean authenticate)  {
        return httpClient.post(buildUrl(path), params, authenticate);
    }

}
