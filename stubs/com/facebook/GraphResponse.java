// Stand-in for the Facebook SDK: the response passed with a Graph request's result.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
