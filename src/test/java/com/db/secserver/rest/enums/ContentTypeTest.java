/*
 * Checks that ContentType.parse finds JSON or XML in a header whatever the order and spacing of
 * its parts, and gives null for null, for blank text or for another media type.
 */
package com.db.secserver.rest.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ContentTypeTest {

	@Test
	public void parseFindsJsonOrXmlAmongValues() {
		assertEquals(ContentType.APPLICATION_JSON, ContentType.parse("charset=UTF-8; application/json"));
		assertEquals(ContentType.APPLICATION_XML, ContentType.parse(" application/xml ;charset=UTF-8"));
	}

	@Test
	public void parseGivesNullForNoneBlankOrAnotherType() {
		assertNull(ContentType.parse(null));
		assertNull(ContentType.parse("  "));
		assertNull(ContentType.parse("text/html; charset=UTF-8"));
	}
}
