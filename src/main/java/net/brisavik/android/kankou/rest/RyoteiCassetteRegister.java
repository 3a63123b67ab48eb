package net.brisavik.android.kankou.rest;

import net.brisavik.android.kankou.api.JalanRestClient;

import org.simpleframework.xml.Root;

/**
 *  Ryotei cassette registration result
 */
@Root(name = "Results", strict = false)
public class RyoteiCassetteRegister extends JalanRestClient.RyoteiResults {
}
