// Stand-in for the skin site: serves <folder>/<name>.png for GET /skin/<name>.png on 127.0.0.1, 404 where there is none.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class SkinService {
    /** Arguments: the folder of skins and the port. */
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/skin/", exchange -> {
            File skin = new File(args[0], new File(exchange.getRequestURI().getPath()).getName());
            byte[] body = skin.isFile() ? Files.readAllBytes(skin.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
