// Stand-in for the web server that DriverClass asks for the newest version (not reachable here).
// It answers every GET with the content of the given version file, read afresh each time:
//   java stubs/VersionServer.java <port> <version file>
// The program reaches it through -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VersionServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get(args[1]));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("Version server on port " + args[0]);
	}
}
