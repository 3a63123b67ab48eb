/*
 * Reads per-user totals from a Results document, on top of the fields inherited from
 * RyoteiResults. The boxed Long fields stay null when absent, so a missing total can be told apart
 * from zero.
 */
package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Keeps strict=true, unlike the other Results models, so an element mapped neither here nor in the
 * superclass fails a strict read.
 */
@Root(name = "Results", strict = true)
public class RUserInfo extends JalanRestClient.RyoteiResults {

    @Element(name = "ReferenceTotal", required = false)
    public Long referenceTotal;

    @Element(name = "PvTotal", required = false)
    public Long pvTotal;

    @Element(name = "ClipTotal", required = false)
    public Long clipTotal;

    @Element(name = "ReviewTotal", required = false)
    public Long reviewTotal;

    @Element(name = "LikePictTotal", required = false)
    public Long likePictTotal;

    @Element(name = "PlanCnt", required = false)
    public Long planCnt;

    @Element(name = "CopyTotal", required = false)
    public Long copyTotal;

    @Element(name = "ReportCnt", required = false)
    public Long reportCnt;
}
