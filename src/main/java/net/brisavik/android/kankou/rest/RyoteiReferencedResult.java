package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Referenced count result
 */
@Root(name = "Results", strict = false)
public class RyoteiReferencedResult extends JalanRestClient.RyoteiResults {
    /**
     * Total reference count.
     */
    @Element(required = false, name = "ReferenceCnt")
    public long referenceCnt;
}
