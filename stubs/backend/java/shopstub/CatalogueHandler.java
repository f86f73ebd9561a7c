// Part of the stand-in shop backend for tests and local runs: the read-only catalogue paths, the
// placeholder pictures and the data sheet PDF.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unknown ids answer the JSON "null", which each loader reads as "nothing there"; unknown paths
 * answer 404.
 */
final class CatalogueHandler implements HttpHandler {

	private static final Object NOT_FOUND = new Object();

	private final Catalogue catalogue;

	CatalogueHandler(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String lower = path.toLowerCase(Locale.ROOT);
			if (lower.matches(".*\\.(jpe?g|png|gif)")) {
				Http.bytes(ex, 200, "image/png", picture(path));
			} else if (lower.endsWith(".pdf")) {
				Http.bytes(ex, 200, "application/pdf", pdf(path));
			} else {
				// "/rest/listing/2/12,34" gives "", "rest", "listing", "2", "12,34".
				String[] p = path.split("/");
				Object reply = p.length > 2 && p[1].equals("rest") ? rest(ex, p) : NOT_FOUND;
				if (reply == NOT_FOUND)
					Http.bytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					Http.json(ex, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Http.bytes(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object rest(HttpExchange ex, String[] p) throws Exception {
		JSONObject product = catalogue.product(num(p, 3));
		switch (p[2]) {
		case "navigation":
			return catalogue.tree();
		case "highlights":
			return catalogue.highlights();
		case "listing_v2":
		case "overview": {
			JSONObject category = catalogue.category(num(p, 4));
			return category == null ? null : Catalogue.kidsOf(catalogue.sorted(catalogue.productsUnder(num(p, 4)), num(p, 3)));
		}
		case "listing": {
			Set<Long> navIds = new HashSet<Long>();
			for (String id : (p.length > 4 ? p[4] : "").split(","))
				if (!id.isEmpty())
					navIds.add(Long.parseLong(id));
			return Catalogue.kidsOf(catalogue.sorted(catalogue.productsForNavIds(navIds), num(p, 3)));
		}
		case "filter_v2": {
			JSONObject category = catalogue.category(num(p, 3));
			return category == null ? null : catalogue.filterJson(category, catalogue.productsUnder(num(p, 3)));
		}
		case "listingProduct":
			return product == null ? null : Catalogue.listingJson(product);
		case "productDetail":
			return product == null ? null : Catalogue.detailJson(product, Http.base(ex));
		case "ratings":
			if (product == null)
				return null;
			JSONArray ratings = product.optJSONArray("ratings");
			return ratings == null || ratings.length() == 0 ? new JSONObject() : new JSONObject().put("rating", Catalogue.one(ratings));
		case "restrictedQuantity":
			if (product == null)
				return null;
			// The amount goes as a string, as the loader reads it.
			return !product.has("restricted") ? new JSONObject()
					: new JSONObject().put("amount", String.valueOf(product.getInt("restricted"))).put("showAmount", true);
		case "static": {
			String kind = p.length > 3 ? p[3] : "";
			JSONObject texts = catalogue.data.optJSONObject(kind.equals("page") ? "pages" : kind.equals("regulation") ? "regulations" : "");
			if (texts == null)
				return NOT_FOUND;
			String content = texts.optString(String.valueOf(num(p, 4)), null);
			return content == null ? null : new JSONObject().put("content", content);
		}
		case "search": {
			// The app percent-encodes the text as one path segment; a '+' stays a plus.
			String text = p.length > 3 ? URLDecoder.decode(p[3].replace("+", "%2B"), StandardCharsets.UTF_8) : "";
			return Catalogue.kidsOf(catalogue.search(text));
		}
		default:
			return NOT_FOUND;
		}
	}

	/**
	 * The number in path segment i, or -1.
	 */
	private static int num(String[] p, int i) {
		try {
			return p.length > i ? Integer.parseInt(p[i]) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A plain PNG of one light colour taken from the path, so different pictures differ.
	 */
	static byte[] picture(String path) throws IOException {
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.4f, 0.9f);
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A minimal one-page PDF that names the requested file.
	 */
	static byte[] pdf(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		String text = "BT /F1 18 Tf 60 760 Td (Datenblatt " + name + ") Tj ET";
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
				"<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xrefStart = pdf.length();
		pdf.append(xref).append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n")
				.append(xrefStart).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
