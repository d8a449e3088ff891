package de.melvodex.airobots.bonsai.xcf;

import java.util.List;

import net.sf.xcf.Server;
import net.sf.xcf.transport.XOPData;

/**
 * Test helper: methods served through the XCF stand-in that record their calls.
 */
public final class RecordedCalls {

	private RecordedCalls() {
	}

	/**
	 * Serves a method that records each call in calls, as "method request", and answers with the
	 * given XML.
	 */
	public static void answer(Server server, String method, String answer, List<String> calls) {
		server.registerMethod(method, request -> {
			calls.add(method + " " + (request.getDocument() == null ? "" : request.getDocument().getRootElement().toXML()));
			return XOPData.fromString(answer);
		});
	}
}
