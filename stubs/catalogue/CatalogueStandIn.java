/*
 * Stand-in for the two online catalogue services that the servlets call, partner.service.androidesk.com
 * (apps and wallpapers) and partner.lovebizhi.com (wallpapers). The start points the JVM's HTTP proxy at it,
 * so the code's own URLs reach it unchanged. It computes each answer from catalogue.json beside it and
 * answers 404 for an unknown path, category or image; every image is placeholder.png.
 */
package catalogue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class CatalogueStandIn extends AbstractHandler
{
	private final JSONObject data;
	private final byte[] placeholder;

	private CatalogueStandIn() throws IOException
	{
		try (InputStream json = getClass().getResourceAsStream("catalogue.json");
				InputStream png = getClass().getResourceAsStream("placeholder.png")) {
			data = (JSONObject) JSONValue.parse(new InputStreamReader(json, StandardCharsets.UTF_8));
			placeholder = png.readAllBytes();
		}
	}

	public static void start(int port) throws Exception
	{
		Server server = new Server(port);
		server.setHandler(new CatalogueStandIn());
		server.start();
	}

	@Override
	public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		base.setHandled(true);
		String site = "http://" + req.getServerName();
		String path = req.getRequestURI();
		if (path.startsWith("/wallpaper/") && path.endsWith(".png")) {
			String id = path.substring("/wallpaper/".length(), path.length() - ".png".length());
			if (find("imgs", id) == null && find("lbzImgs", id) == null) {
				resp.sendError(404);
				return;
			}
			send(resp, "image/png", placeholder);
			return;
		}
		JSONObject answer = null;
		if (site.equals("http://partner.service.androidesk.com")) {
			answer = androidesk(site, path, req);
		} else if (site.equals("http://partner.lovebizhi.com") && path.equals("/quavilix.php")) {
			answer = lovebizhi(site, req);
		}
		if (answer == null) {
			resp.sendError(404);
			return;
		}
		send(resp, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers with the body and its Content-Length (LoveBiZhiDownload needs the length). */
	private static void send(HttpServletResponse resp, String type, byte[] body) throws IOException
	{
		resp.setContentType(type);
		resp.setContentLength(body.length);
		resp.getOutputStream().write(body);
	}

	private JSONObject androidesk(String site, String path, HttpServletRequest req)
	{
		switch (path) {
		case "/andou/apkcate/list":
			return categories("appCategories", site + "/andou/apk/list?cid=");
		case "/andou/imgcate/list":
			return categories("imgCategories", site + "/andou/img/list?cid=");
		case "/andou/apk/list":
			return listed("appCategories", "apps", site, req.getParameter("cid"));
		case "/andou/img/list":
			return listed("imgCategories", "imgs", site, req.getParameter("cid"));
		case "/andou/apk/order":
			return ordered("apps", site, req.getParameter("order"));
		case "/andou/img/order":
			return ordered("imgs", site, req.getParameter("order"));
		case "/andou/apk/search":
			return searched("apps", site, req.getParameter("keyword"), "aN", "des");
		case "/andou/img/search":
			return searched("imgs", site, req.getParameter("keyword"), "nm", "tag");
		default:
			return null;
		}
	}

	private JSONObject lovebizhi(String site, HttpServletRequest req)
	{
		if ("category".equals(req.getParameter("a"))) {
			JSONArray categories = new JSONArray();
			for (Object o : (JSONArray) data.get("lbzCategories")) {
				JSONObject category = new JSONObject();
				category.put("name", ((JSONObject) o).get("name"));
				category.put("api", site + "/quavilix.php?a=detail&id=" + ((JSONObject) o).get("id"));
				categories.add(category);
			}
			JSONObject answer = new JSONObject();
			answer.put("category", categories);
			return answer;
		}
		String id = req.getParameter("id");
		if (!"detail".equals(req.getParameter("a")) || find("lbzCategories", id) == null) {
			return null;
		}
		JSONObject answer = matching("lbzImgs", site, item -> id.equals(item.get("cid")));
		answer.put("data", answer.remove("mata"));
		return answer;
	}

	/** {"cata":[{ic, id, nm, url}]}, each url the list of that category. */
	private JSONObject categories(String kind, String listUrl)
	{
		JSONArray cata = new JSONArray();
		for (Object o : (JSONArray) data.get(kind)) {
			JSONObject category = new JSONObject((JSONObject) o);
			category.put("url", listUrl + category.get("id"));
			cata.add(category);
		}
		JSONObject answer = new JSONObject();
		answer.put("cata", cata);
		return answer;
	}

	/** The items of a known category; null for an unknown one. */
	private JSONObject listed(String categories, String kind, String site, String cid)
	{
		return find(categories, cid) == null ? null : matching(kind, site, item -> cid.equals(item.get("cid")));
	}

	/** The items whose name or description holds the keyword; null for no keyword. */
	private JSONObject searched(String kind, String site, String keyword, String name, String description)
	{
		if (keyword == null || keyword.isEmpty()) {
			return null;
		}
		return matching(kind, site, item -> ((String) item.get(name)).contains(keyword)
				|| ((String) item.get(description)).contains(keyword));
	}

	/** {"mata":[...]} of the items that match. */
	private JSONObject matching(String kind, String site, Predicate<JSONObject> match)
	{
		JSONArray mata = new JSONArray();
		for (Object o : (JSONArray) data.get(kind)) {
			if (match.test((JSONObject) o)) {
				mata.add(withImage((JSONObject) o, site));
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("mata", mata);
		return answer;
	}

	/** All items by rank, first first, or by date, newest first; null for another order. */
	private JSONObject ordered(String kind, String site, String order)
	{
		Comparator<Object> by;
		if ("rank".equals(order)) {
			by = Comparator.comparing(o -> (Long) ((JSONObject) o).get("rank"));
		} else if ("date".equals(order)) {
			by = Comparator.comparing(o -> (String) ((JSONObject) o).get("dt"));
			by = by.reversed();
		} else {
			return null;
		}
		JSONObject answer = matching(kind, site, item -> true);
		((JSONArray) answer.get("mata")).sort(by);
		return answer;
	}

	/** A wallpaper gets its image URL on the host that was asked; an app stays as it is. */
	private static JSONObject withImage(JSONObject item, String site)
	{
		JSONObject copy = new JSONObject(item);
		if (!copy.containsKey("aN")) {
			copy.put("img", site + "/wallpaper/" + copy.get("id") + ".png");
		}
		return copy;
	}

	private JSONObject find(String kind, String id)
	{
		for (Object o : (JSONArray) data.get(kind)) {
			if (((JSONObject) o).get("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
