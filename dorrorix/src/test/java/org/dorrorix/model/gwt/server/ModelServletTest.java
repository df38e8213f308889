/*
 * Checks ModelServlet and CommentServlet against the war's Spring context through
 * WebContextSupport.init. It covers the superclass chain of a class, the term lookup by text with
 * its label ordering, and the text layout in which comments are appended to the file named by the
 * commentFile init parameter.
 */
package org.dorrorix.model.gwt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.webapp.client.Comment;
import org.dorrorix.model.webapp.server.CommentServlet;
import org.dorrorix.web.WebContextSupport;
import org.junit.Test;

public class ModelServletTest {

	@Test
	public void superClassesComeAsAChainUpToTheRoot() throws Exception {
		ModelServlet servlet = WebContextSupport.init(new ModelServlet());
		// The returned class is the asked-for class itself; its ancestors are reached through
		// getSuperClass, which ends in null above the root.
		EIClass c = servlet.getSuperClasses(EIURI.create("http://dorrorix.org/ont/ConfocalMicroscope"));
		assertEquals("Microscope", c.getSuperClass().getEntity().getLabel());
		assertEquals("Instrument", c.getSuperClass().getSuperClass().getEntity().getLabel());
		assertEquals(null, c.getSuperClass().getSuperClass().getSuperClass());
	}

	@Test
	public void matchingTermsContainTheTextInLabelOrder() throws Exception {
		ModelServlet servlet = WebContextSupport.init(new ModelServlet());
		List<String> labels = new ArrayList<String>();
		// The query has a leading space and is in upper case, yet it matches mixed-case labels, so
		// the lookup must ignore both.
		for (EIEntity e : servlet.getMatchingTerms(" MICRO", 3)) {
			labels.add(e.getLabel());
		}
		assertEquals(List.of("Confocal Microscope", "Electron Microscope", "Microscope"), labels);
		// An empty text yields no terms rather than every term.
		assertTrue(servlet.getMatchingTerms("", 10).isEmpty());
	}

	@Test
	public void commentsAreAppendedToTheConfiguredFile() throws Exception {
		// The sub directory does not exist yet, so the servlet has to create the parent
		// directories before it writes.
		Path file = Files.createTempDirectory("comments").resolve("sub/comments.txt");
		// The parameter stays on the shared static context for any later test in the same JVM.
		WebContextSupport.servletContext.addInitParameter("commentFile", file.toString());
		CommentServlet servlet = WebContextSupport.init(new CommentServlet());
		servlet.submitTermComment(new Comment("[Term Comment]  Mouse", "http://dorrorix.org/ont/Mouse", "first"));
		servlet.submitTermComment(new Comment("[Term Comment]  Gene", "http://dorrorix.org/ont/Gene", "second"));
		String stored = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// Each entry is a header line holding a tab, the comment's subject, a tab and the URI,
		// followed by the text and a blank line. (?s) lets .* cross newlines, and the start of
		// each header line is left unchecked.
		assertTrue(stored.matches("(?s).*\t\\[Term Comment\\]  Mouse\thttp://dorrorix.org/ont/Mouse\nfirst\n\n.*  Gene\thttp://dorrorix.org/ont/Gene\nsecond\n\n"));
	}
}
