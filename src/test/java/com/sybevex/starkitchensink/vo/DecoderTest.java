package com.sybevex.starkitchensink.vo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server sends a star in either spelling; the decoders settle which one wins. */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
	@Test
	public void starSnakeCaseWinsOverCamelCaseAndCamelCaseFillsTheGap() throws Exception {
		StarInfo star = new StarInfo();
		star.jsonDecoder(new JSONObject("{\"id\":\"7\",\"se_name\":\"snake\",\"seName\":\"camel\",\"seRemark\":\"only camel\",\"se_remark\":\"null\"}"));
		assertEquals("snake", star.getSe_name());
		assertEquals("only camel", star.getSe_remark());
		assertEquals("7", star.getId());
	}
}
