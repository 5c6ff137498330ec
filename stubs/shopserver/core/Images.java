// Stand-in for the shop's server (not part of the app): pictures for any path under /img/ (icons,
// product and campaign images): a PNG of one colour taken from the path, of the size asked with
// ?w=&h= (if not given 64 x 64, a product's picture 64 x 96 as product photos are 2:3), so that every
// image URL of the data set loads.
package shopserver.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import shopserver.Request;
import shopserver.Response;

public final class Images {
    private Images() {
    }

    static Response image(Request request) throws IOException {
        int width = size(request.param("w"), 64);
        int height = size(request.param("h"), request.path().startsWith("/img/product/") ? 96 : 64);
        int hash = request.path().hashCode();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.35f, 0.85f)));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Response.bytes(png.toByteArray(), "image/png");
    }

    private static int size(String value, int given) {
        try {
            int size = value == null ? given : Integer.parseInt(value);
            return Math.max(1, Math.min(size, 2000));
        } catch (NumberFormatException e) {
            return given;
        }
    }
}
