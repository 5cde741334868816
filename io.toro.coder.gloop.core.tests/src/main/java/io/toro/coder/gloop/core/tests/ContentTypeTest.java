/*
 * Checks how .gloop files are recognised: the platform must map the extension to the plain Gloop
 * content type and ask its describer about the contents. A service document is valid and marked
 * plain, customSql is indeterminate and unmarked, and empty input is invalid and gets no
 * description.
 */
package io.toro.coder.gloop.core.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.junit.jupiter.api.Test;

/** Job 3: the platform's content type manager asks the plain Gloop describer about .gloop files. */
public class ContentTypeTest {
	/**
	 * The property the describer sets on the content description when the content is a plain
	 * service.
	 */
	private static final QualifiedName PLAIN = new QualifiedName("io.toro.coder.gloop.core", "plainGloopContentType");

	private final IContentType type = Platform.getContentTypeManager()
			.getContentType("io.toro.coder.gloop.core.plainGloopContentType");

	/**
	 * Asks the content type to describe the text as UTF-8 bytes, requesting only the plain
	 * property.
	 */
	private IContentDescription describe(String text) throws IOException {
		return type.getDescriptionFor(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
				new QualifiedName[] { PLAIN });
	}

	@Test
	void plainServiceIsValidAndMarked() throws IOException {
		assertEquals(type, Platform.getContentTypeManager().findContentTypeFor("Hello.gloop"));
		IContentDescription description = describe("{\n  \"gloopService\": {}\n}");
		assertEquals(Boolean.TRUE, description.getProperty(PLAIN));
	}

	@Test
	void customSqlIsIndeterminateAndEmptyInvalid() throws IOException {
		// customSql content still gets a description but without the property; empty text gets no
		// description at all.
		assertEquals(null, describe("{\n  \"customSql\": {}\n}").getProperty(PLAIN));
		assertEquals(null, describe(""));
		IContentDescriber describer = new io.toro.coder.gloop.core.contenttype.PlainGloopServiceContentDescriber();
		assertEquals(IContentDescriber.INDETERMINATE, describer.describe(
				new ByteArrayInputStream("{\n  \"customSql\": {}\n}".getBytes(StandardCharsets.UTF_8)), null));
		assertEquals(IContentDescriber.INVALID, describer.describe(new ByteArrayInputStream(new byte[0]), null));
		// Content with neither customSql nor gloopService keys is still valid.
		assertEquals(IContentDescriber.VALID, describer.describe(
				new ByteArrayInputStream("{\n\"type\":\"x\"}".getBytes(StandardCharsets.UTF_8)), null));
	}
}
