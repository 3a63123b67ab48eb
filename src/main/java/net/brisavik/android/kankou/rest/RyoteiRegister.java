package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Private Ryotei create result
 */
@Root(name = "Results", strict = false)
public class RyoteiRegister extends JalanRestClient.RyoteiResults {
    /**
     * The created Ryotei.
     */
    @Element(required = false, name = "Content")
    public RyoteiSearch.Ryotei ryotei;
}
