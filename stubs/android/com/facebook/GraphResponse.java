// Stand-in for com.facebook.GraphResponse (Facebook SDK, facebook-core), which no registry here
// serves: the stand-in graph answers only through the JSON object it hands over.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
