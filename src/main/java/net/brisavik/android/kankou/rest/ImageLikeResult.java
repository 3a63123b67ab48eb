/*
 * Reads the result of liking an image: the ryotei, spot, cassette and image index it concerned,
 * plus like counts held as long, beyond the inherited RyoteiResults fields. SptId maps to
 * originalSpotId, so the field and element names differ. Absent numbers read as 0.
 */
package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Results", strict = false)
public class ImageLikeResult extends JalanRestClient.RyoteiResults {

    @Element(name = "RyoteiId", required = false)
    public String ryoteiId;

    @Element(name = "SptId", required = false)
    public String originalSpotId;

    @Element(name = "CassetteId", required = false)
    public String cassetteId;

    @Element(name = "ImgId", required = false)
    public String imageId;

    @Element(name = "ImgIdx", required = false)
    public int imageIndex;

    @Element(name = "LikePictCnt", required = false)
    public long likePictCnt;

    @Element(name = "LikePictTotal", required = false)
    public long likePictTotal;
}
