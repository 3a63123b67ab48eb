/*
 * Reads the result of posting a review comment: the ryotei id, the review id and the returned
 * comment text, each null when absent, beyond the inherited RyoteiResults fields.
 */
package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Results", strict = false)
public class RCommentInput extends JalanRestClient.RyoteiResults {

    @Element(name = "RyoteiId", required = false)
    public String ryoteiId;

    @Element(name = "ReviewId", required = false)
    public String reviewId;

    @Element(name = "ReviewComment", required = false)
    public String reviewComment;
}
