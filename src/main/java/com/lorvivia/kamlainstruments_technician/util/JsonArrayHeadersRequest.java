package com.lorvivia.kamlainstruments_technician.util;

import com.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.p;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the response body as a JSON array and returns the header map given to the constructor
 * from l().
 */
public class JsonArrayHeadersRequest extends n<JSONArray> {
    private p.b<JSONArray> listener;
    private Map<String, String> headers;

    public JsonArrayHeadersRequest(int method, String url, Map<String, String> headers, p.b<JSONArray> listener,
                            p.a errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    protected p<JSONArray> a(k response) {
        // Encoding and JSON failures are both caught and returned through p.a wrapped in m, so
        // neither is thrown from here.
        try {
            String jsonString = new String(response.b,
                    com.a.a.a.g.a(response.c));
            return p.a(new JSONArray(jsonString),
                    com.a.a.a.g.a(response));
        } catch (UnsupportedEncodingException e) {
            return p.a(new m(e));
        } catch (JSONException je) {
            return p.a(new m(je));
        }
    }

    @Override
    protected void a(JSONArray response) {
        listener.a(response);
    }

    @Override
    protected Map<String, String> l(){
        return headers;
    }
}
