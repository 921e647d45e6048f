// Stand-in for com.facebook.GraphResponse (Facebook SDK, facebook-core), whose login needs the
// Facebook app or its servers, which these machines can't have: the stand-in graph answers only
// through the JSON object it hands over.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
