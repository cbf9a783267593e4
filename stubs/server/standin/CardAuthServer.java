// Stands in for the card-auth licence service that SoapCaller.checkCard asks
// (http://auth.cardservice.example:8080/CheckAuth, SOAP 1.1; stubs/server/hosts points the name at
// loopback). Loopback only. It keeps each request and refuses every one: the reply to the request's
// method is "0", as a licence server that grants nothing here. Tests start it with start()/stop().
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CardAuthServer {
	public static final int PORT = 8080;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private final List<String> requests = new ArrayList<>();
	private HttpServer http;

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/CheckAuth", x -> {
			byte[] in = x.getRequestBody().readAllBytes();
			synchronized (requests) {
				requests.add(x.getRequestHeaders().getFirst("SOAPAction") + " " + new String(in, UTF_8));
			}
			Node m;
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				m = ((Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(in)).getElementsByTagNameNS(ENV, "Body").item(0))
						.getFirstChild();
			} catch (Exception e) {
				throw new IOException(e);
			}
			while (!(m instanceof Element)) m = m.getNextSibling();
			String reply = "<m:" + m.getLocalName() + "Response xmlns:m=\"" + m.getNamespaceURI() + "\"><return>0</return></m:"
					+ m.getLocalName() + "Response>";
			byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>" + reply
					+ "</S:Body></S:Envelope>").getBytes(UTF_8);
			x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
	}

	public void stop() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** Each request as its SOAPAction header, a space and the envelope. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}
}
