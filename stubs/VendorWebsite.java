import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*******************************************************************************
**
**	NAME		VendorWebsite
**
** 	FUNCTION	STAND-IN for the vendor website, reached as the program reaches it:
**				through its HTTP proxy settings. Until a request carries the
**				proxy username and password it answers 407 with a Basic proxy
**				challenge; then it prints each posted field, decoded, and answers 200.
**				java stubs/VendorWebsite.java PORT USERNAME PASSWORD
**
*******************************************************************************/
class VendorWebsite
{
	HttpServer server;

	VendorWebsite(int port, String username, String password, PrintStream out) throws Exception
	{
		String credentials = "Basic "+Base64.getEncoder().encodeToString((username+":"+password).getBytes());
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", (HttpExchange exchange) ->
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");

			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization")))
			{
				out.println("vendor: proxy credentials asked for "+exchange.getRequestURI());
				exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
				exchange.sendResponseHeaders(407, -1);
				exchange.close();
				return;
			}

			out.println("vendor: "+exchange.getRequestMethod()+" "+exchange.getRequestURI()+" as proxy user "+username);

			for (String field : body.split("&"))
				out.println("vendor: "+URLDecoder.decode(field, "UTF-8"));

			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public static void main(String[] args) throws Exception
	{
		new VendorWebsite(Integer.parseInt(args[0]), args[1], args[2], System.out);
	}
}
