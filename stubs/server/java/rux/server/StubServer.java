// Stand-in for the app's server (stubs/): a small working replacement of the web service that
// WSHelper calls through WSAsyncTask, run in-process by the tests and the start command on
// 127.0.0.1. Each instance loads server-data.json once and keeps it in memory; every reply is
// computed from the call and that data, and what a call changes, later calls see.
package rux.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rux.ws.Symbol;
import rux.ws.Tuple;

public class StubServer
{
	private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
	/**
	 * The class of a nested object, or of an array's elements, by its key.
	 */
	private static final Map<String, String> CLASSES = Map.of("openHours", "rux.bom.OpenHours", "siteCampaigns",
			"rux.bom.SiteCampaign", "qtns", "rux.bom.QtnData", "picklist", "rux.bom.PickListData", "options", "rux.bom.OptData");

	private final HttpServer http;
	private final JSONObject db;
	private final Set<String> clients = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long nextId = 1000;

	private StubServer () throws Exception
	{
		try (InputStream in = StubServer.class.getResourceAsStream("server-data.json"))
		{
			db = (JSONObject) symbols(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		for (JSONObject attachment : rows("attachments"))
		{
			String[] draw = attachment.getString("draw").split(" ");
			files.put(attachment.getString("path"), Png.shape(draw[0], Integer.parseInt(draw[1], 16)));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/ws/", this::handle);
		http.start();
	}

	public static StubServer start ()
	{
		try
		{
			return new StubServer();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("server stand-in did not start", e);
		}
	}

	public String url ()
	{
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/ws/";
	}

	public void stop ()
	{
		http.stop(0);
	}

	private void handle (HttpExchange exchange) throws IOException
	{
		int status = 200;
		String body;
		try
		{
			Map<String, String> form = new HashMap<String, String>();
			for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				int eq = field.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
			}
			body = operation(exchange.getRequestURI().getPath().substring("/ws/".length()), form);
		}
		catch (Exception e)
		{
			status = 500;
			body = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private String operation (String op, Map<String, String> form) throws Exception
	{
		if (op.equals("authenticate"))
		{
			for (JSONObject account : rows("accounts"))
				if (account.getString("username").equals(form.get("username")) && account.getString("password").equals(form.get("password")))
				{
					String client = UUID.randomUUID().toString();
					clients.add(client);
					return client;
				}
			throw new Exception("wrong username or password");
		}
		if (!clients.contains(form.get("client")))
			throw new Exception("unauthenticated client " + form.get("client"));
		String path = form.get("relPath");
		if (op.equals("methodCall"))
		{
			JSONObject call = new JSONObject(form.get("call"));
			List<Tuple> args = new ArrayList<Tuple>();
			JSONArray json = call.optJSONArray("args");
			for (int i = 0; json != null && i < json.length(); i++)
				args.add(Tuple.fromJson(json.getJSONObject(i)));
			Tuple object = call.has("object") ? Tuple.fromJson(call.getJSONObject("object")) : null;
			Tuple reply = call(call.getString("class") + "." + call.getString("method"), args, object);
			return new JSONObject().put("return", reply == null ? JSONObject.NULL : reply.toJson()).toString();
		}
		if (op.equals("downloadFile") && files.containsKey(path))
			return Base64.getEncoder().encodeToString(files.get(path));
		if (op.equals("uploadFile") && form.get("data") != null)
		{
			files.put(path, Base64.getMimeDecoder().decode(form.get("data")));
			return "true";
		}
		throw new Exception("cannot " + op + " " + path);
	}

	/**
	 * Runs class.method on the arguments in the order WSHelper sends them.
	 */
	private Tuple call (String method, List<Tuple> a, Tuple object) throws Exception
	{
		Date now = new Date();
		JSONArray found = new JSONArray();
		switch (method)
		{
		case "rux.bom.DeviceUser.findByDeviceId":
		{
			JSONObject user = find("users", "deviceId", s(a, 0));
			if (user == null)
			{
				JSONObject org = find("orgs", "id", s(a, 5));
				table("users").put(user = new JSONObject().put("id", nextId++).put("deviceId", s(a, 0)).put("orgId", s(a, 5))
						.put("lcid", org == null ? 1033 : org.getLong("lcid")).put("name", "").put("email", "").put("suspended", false));
			}
			return out("rux.bom.DeviceUser", user.put("os", s(a, 1)).put("versionCode", n(a, 2)));
		}
		case "rux.bom.DeviceUser.checkDeviceVersion":
		{
			JSONObject org = find("orgs", "id", s(a, 2));
			return out(org != null && n(a, 1) < org.getLong("minVersion") ? 1 : 0);
		}
		case "rux.bom.DeviceUser.persist":
		{
			JSONObject user = find("users", "id", object.getElemByKey("id").getIntVal());
			if (user == null)
				throw new Exception("unknown user " + object.getElemByKey("id").getIntVal());
			for (int i = 0; i < object.countElems(); i++)
				if (!Arrays.asList("id", "deviceId").contains(object.getElemByIndex(i).getKey()))
					user.put(object.getElemByIndex(i).getKey(), object.getElemByIndex(i));
			return out(true);
		}
		case "rux.bom.DeviceUser.getNumberOfDocuments":
		{
			int count = 0;
			for (JSONObject survey : rows("surveys"))
				if (same(survey.get("userId"), n(a, 0)) && survey.has("submitted"))
					count++;
			return out(count);
		}
		case "rux.bom.DeviceUserData.findByIdAndKind":
			for (JSONObject data : rows("userData"))
				if (same(data.get("userId"), n(a, 0)) && same(data.get("kind"), s(a, 1)))
					return out("rux.bom.DeviceUserData", data);
			return null;
		case "rux.bom.Promotion.getPromotions":
			for (JSONObject promotion : rows("promotions"))
				if (same(promotion.get("orgId"), s(a, 0)) && (!given(a, 2) || same(promotion.get("id"), s(a, 2))))
					found.put(promotion);
			return out("rux.bom.Promotion", found);
		case "rux.bom.Banner.getCurrentBannerWithLcidAndCamp":
			for (JSONObject banner : rows("banners"))
				if (banner.getLong("lcid") == n(a, 0) && ids(a.get(1)).contains(banner.get("campId").toString()) && current(banner, now))
					found.put(copy(banner, "start", "end").put("startDate", day(banner.getInt("start"))).put("endDate", day(banner.getInt("end"))));
			return out("rux.bom.Banner", found);
		case "rux.bom.Reward.findByUserId":
			for (JSONObject reward : rows("rewards"))
				if (same(reward.get("userId"), n(a, 0)))
					found.put(reward);
			return out("rux.bom.Reward", found);
		case "rux.bom.Reward.generate":
			return out("rux.bom.Reward", reward(n(a, 0), campaign(n(a, 1)), ""));
		case "rux.bom.Reward.deleteById":
		{
			JSONObject reward = find("rewards", "id", n(a, 0));
			return out(reward != null && same(reward.get("userId"), n(a, 1)) && remove("rewards", reward));
		}
		case "rux.bom.Reward.generateBarcodeImage":
		{
			JSONObject reward = find("rewards", "id", s(a, 0));
			if (reward == null)
				throw new Exception("unknown reward " + s(a, 0));
			String path = "barcode/" + reward.get("id") + ".png";
			files.put(path, Png.barcode(reward.getString("uniqueCode")));
			return out(path);
		}
		case "rux.bom.Site.checkSurveyRules":
		{
			JSONObject camp = find("campaigns", "id", n(a, 2));
			JSONObject texts = (JSONObject) local(db.get("ruleTexts"), n(a, 3));
			int done = 0;
			for (JSONObject survey : rows("surveys"))
				if (same(survey.get("campId"), n(a, 2)) && same(survey.opt("siteId"), s(a, 0)) && same(survey.opt("deviceId"), s(a, 1))
						&& survey.has("submitted") && !((Date) survey.get("submitted")).before(day(0)))
					done++;
			boolean runs = camp != null && contains(camp.getJSONArray("sites"), s(a, 0)) && current(camp, now);
			return out("rux.bom.RuleResponse", new JSONObject().put("staticText", runs ? "" : texts.getString("notRunning"))
					.put("dynamicText", runs && done >= camp.optInt("perDay", 1) ? texts.getString("limit") : ""));
		}
		case "rux.bom.Site.searchSites":
		{
			List<JSONObject> sites = new ArrayList<JSONObject>();
			for (JSONObject site : rows("sites"))
			{
				double d = distance(a.get(2).getRealVal(), a.get(3).getRealVal(), site);
				if ((!given(a, 0) || same(site.get("orgId"), s(a, 0))) && (!given(a, 1) || same(site.get("postCode"), s(a, 1)))
						&& (!given(a, 7) || d <= n(a, 7)))
					sites.add(site(site, a.get(4).getDateVal() != null ? a.get(4).getDateVal() : now).put("distance", Math.round(d)));
			}
			sites.sort(Comparator.comparingLong(site -> site.optLong("distance")));
			return out("rux.bom.SiteSummary", new JSONArray(sites.subList(0, n(a, 6) > 0 ? (int) Math.min(n(a, 6), sites.size()) : sites.size())));
		}
		case "rux.bom.Site.findSitesByIdsInclSiteTemplate":
			for (String id : ids(a.get(0)))
				if (find("sites", "id", id) != null)
					found.put(site(find("sites", "id", id), now));
			return out("rux.bom.SiteSummary", found);
		case "rux.bom.Site.getSiteByOrgId":
			for (JSONObject site : rows("sites"))
				if (same(site.get("orgId"), s(a, 0)) && same(site.get("ref"), s(a, 1)))
					return out("rux.bom.SiteSummary", site(site, now));
			return null;
		case "rux.bom.Attachment.findAndRetrieve":
			return attachment(find("orgs", "id", s(a, 0)), s(a, 1) + "Id");
		case "rux.bom.Attachment.retrieveById_":
			return attachment(find("promotions", "id", s(a, 0)), "imageId");
		case "rux.bom.Attachment.retrieveById":
		{
			JSONObject attachment = find("attachments", "id", n(a, 0));
			return attachment == null ? null : out(attachment.getString("path"));
		}
		case "rux.bom.Attachment.deleteById":
		{
			JSONObject attachment = find("attachments", "id", n(a, 0));
			if (attachment != null)
				files.remove(attachment.getString("path"));
			return out(attachment != null && remove("attachments", attachment));
		}
		case "rux.bom.RewardType.retrieveImage":
		{
			JSONObject reward = find("rewards", "id", n(a, 0));
			return attachment(reward == null ? null : find("rewardTypes", "id", reward.get("rewardTypeId")), a.get(1).getBooleanVal() ? "hiddenImageId" : "imageId");
		}
		case "rux.bom.Organisation.retrieveTitleImage":
			return attachment(find("orgs", "id", s(a, 0)), "titleId");
		case "rux.bom.Campaign.authenticate":
		{
			JSONObject camp = campaign(n(a, 0));
			return out(camp.has("accessCode") && same(camp.get("accessCode"), s(a, 1)) && same(camp.get("cardCode"), s(a, 2)));
		}
		case "rux.bom.Campaign.getSiteCampaigns":
		case "rux.bom.Campaign.getSiteManagerCampaign":
			for (JSONObject camp : campaigns(n(a, 0), s(a, 1), now, method.contains("Manager")))
				found.put(new JSONObject().put("id", camp.get("id")).put("orgId", camp.get("orgId")).put("name", camp.get("name"))
						.put("description", camp.get("description")).put("type", camp.get("type")).put("authenticate", camp.optBoolean("authenticate")));
			return out("rux.bom.CampaignSummary", found);
		case "rux.shopperbom.ShopperInformation.authenticateShopperLogin":
		{
			JSONObject shopper = login(s(a, 0), s(a, 1));
			return out("rux.bom.Shopper", shopper == null ? new JSONObject() : shopper(shopper.put("loggedIn", true).put("deviceId", s(a, 2))));
		}
		case "rux.shopperbom.ShopperInformation.checkLoginStatus":
		{
			JSONObject shopper = login(s(a, 0), s(a, 1));
			return out(shopper != null && shopper.optBoolean("loggedIn"));
		}
		case "rux.shopperbom.ShopperInformation.getShopperAssignments":
		case "rux.bom.DeviceShopper.getAssignmentsAssignedToShopper":
			for (JSONObject assignment : rows("assignments"))
				if (same(assignment.opt("shopperCode"), s(a, 0)) && (method.endsWith("Assignments") || assignment.optBoolean("assigned")))
					found.put(assignment(assignment));
			return out("rux.bom.AssignmentSummary", found);
		case "rux.shopperbom.ShopperInformation.nearbyAssignment":
			for (JSONObject assignment : rows("assignments"))
			{
				int due = assignment.getInt("shopDay");
				double d = distance(a.get(1).getRealVal(), a.get(2).getRealVal(), find("sites", "id", assignment.get("siteId")));
				if (!assignment.has("shopperCode") && due >= 0 && due <= n(a, 6) && d <= n(a, 3) * 1000)
					found.put(assignment(assignment));
			}
			return out("rux.bom.AssignmentSummary", found);
		case "rux.shopperbom.ShopperInformation.checkExpectedShopDate":
		{
			JSONObject assignment = null;
			for (JSONObject row : rows("assignments"))
				if (same(row.get("assignmentNumber"), s(a, 2)) && same(row.get("activityCode"), s(a, 1)))
					assignment = row;
			JSONObject error = new JSONObject().put("code", 0).put("message", "");
			if (assignment == null)
				error.put("code", 1).put("message", "Unknown assignment " + s(a, 2) + ".");
			else if (assignment.getInt("shopDay") < 0)
				error.put("code", 2).put("message", "The expected shop date of " + s(a, 2) + " has passed.");
			else if (a.get(3).getBooleanVal())
				assignment.put("shopperCode", s(a, 0)).put("assigned", true);
			return out("rux.bom.AssignmentValidationError", error);
		}
		case "rux.bom.DeviceShopper.initDeviceShopper":
		{
			JSONObject shopper = find("shoppers", "shopperCode", s(a, 0));
			return shopper == null ? out("") : out("rux.bom.Shopper", shopper(shopper));
		}
		case "rux.bom.DeviceShopper.logout":
		{
			JSONObject shopper = find("shoppers", "shopperCode", s(a, 0));
			if (shopper != null)
				shopper.put("loggedIn", false);
			return out(shopper != null);
		}
		case "rux.bom.SurveyProxy.newSurveyOffline":
		{
			Tuple details = a.get(0);
			JSONObject camp = campaign(details.getElemByKey("campId").getIntVal());
			long lcid = details.getElemByKey("lcid").getIntVal();
			JSONObject survey = new JSONObject().put("id", nextId++).put("campId", camp.get("id")).put("siteId", details.getElemByKey("siteId").getStringVal())
					.put("userId", details.getElemByKey("userId").getIntVal()).put("lcid", lcid).put("ip", details.getElemByKey("ip").getStringVal())
					.put("status", "new").put("created", now);
			table("surveys").put(survey);
			return out("rux.bom.QnrDataDetails", copy(survey).put("campName", camp.get("name")).put("qtns", questions(camp, lcid)));
		}
		case "rux.bom.SurveyProxy.loadSurvey":
			return out(find("surveys", "id", n(a, 0)) != null);
		case "rux.bom.SurveyProxy.getInfo":
		{
			JSONObject survey = find("surveys", "id", n(a, 0));
			if (survey == null)
				return null;
			JSONObject site = find("sites", "id", survey.opt("siteId"));
			return out(null, copy(survey, "answers", "ip").put("campName", campaign(survey.getLong("campId")).get("name"))
					.put("siteName", site == null ? "" : site.get("name")));
		}
		case "rux.bom.SurveyProxy.saveQtnAttachment":
		{
			long id = nextId++;
			table("attachments").put(new JSONObject().put("id", id).put("qnrId", n(a, 0)).put("name", s(a, 1)).put("path", s(a, 2)));
			return out(id);
		}
		case "rux.bom.SurveyProxy.submitSurveyOffline":
		{
			JSONObject survey = find("surveys", "id", object.getElemByKey("id").getIntVal());
			if (survey == null)
				table("surveys").put(survey = new JSONObject().put("id", nextId++).put("campId", object.getElemByKey("campId").getIntVal())
						.put("siteId", object.getElemByKey("siteId").getStringVal()).put("userId", object.getElemByKey("userId").getIntVal()));
			if (survey.has("submitted"))
				throw new Exception("survey " + survey.get("id") + " is already submitted");
			JSONObject camp = campaign(survey.getLong("campId"));
			survey.put("status", "submitted").put("submitted", a.get(5).getDateVal() != null ? a.get(5).getDateVal() : now)
					.put("deviceId", s(a, 0)).put("latitude", s(a, 1)).put("longitude", s(a, 2)).put("assignmentNumber", s(a, 3))
					.put("shopperCode", s(a, 4)).put("lcid", n(a, 6)).put("answers", object);
			JSONObject site = find("sites", "id", survey.opt("siteId"));
			return out("rux.bom.Reward", reward(survey.getLong("userId"), camp, site == null ? "" : site.getString("name")));
		}
		case "rux.bom.SurveyProxy.writeLog":
			table("log").put(n(a, 0) + ": " + s(a, 1));
			return out(true);
		case "rux.bom.SurveyProxy.validateReceipt":
			for (int i = 0; i < table("receipts").length(); i++)
				if (same(table("receipts").get(i), s(a, 0)))
					return out(table("receipts").remove(i) != null);
			return out(false);
		case "rux.bom.SurveyProxy.getServerTime":
			return out(now.getTime());
		case "rux.bom.Validation.getValidations":
		{
			List<JSONObject> stages = new ArrayList<JSONObject>();
			for (JSONObject stage : rows("validations"))
				if (same(stage.get("projectCode"), s(a, 0)))
					stages.add(stage);
			stages.sort(Comparator.comparingInt(stage -> stage.optInt("stage")));
			return out("rux.bom.ValidationStage", new JSONArray(stages));
		}
		case "rux.bom.Validation.saveValData":
		case "rux.bom.Validation.saveWebxpressResponse":
		case "rux.bom.Notification.saveNotificationReceivedDate":
		{
			JSONArray values = new JSONArray();
			for (Tuple arg : a)
				values.put(arg.getStringVal() == null ? JSONObject.NULL : arg.getStringVal());
			table(method).put(values);
			return out(true);
		}
		case "rux.bom.Validation.getHint":
			return out(db.getJSONObject("hints").optString(s(a, 0), ""));
		case "rux.bom.TnC.getCurrentTnCVersionWithLcid":
			return out("rux.bom.TNC", latest("tnc", n(a, 0)));
		case "rux.bom.Faq.getCurrentFaqVersionWithLcid":
			return out("rux.bom.FAQ", latest("faq", n(a, 0)));
		case "rux.bom.RedeemMessage.getCurrentMessageVersionWithLcid":
			return out("rux.bom.RedeemMessage", latest("redeem", n(a, 0)));
		case "rux.bom.UserGuide.getCurrentUserGuideWithLcid":
			return out("rux.bom.UserGuide", new JSONArray(content("guide", n(a, 0))));
		}
		throw new Exception("unknown method " + method);
	}

	/**
	 * The site as a SiteSummary: its address template (the org's unless its own), its open hours
	 * and the campaigns that run there on date.
	 */
	private JSONObject site (JSONObject row, Date date) throws JSONException
	{
		JSONObject site = copy(row, "open", "closed");
		if (!site.has("template"))
			site.put("template", find("orgs", "id", row.get("orgId")).get("template"));
		JSONObject hours = new JSONObject();
		String[] open = row.getString("open").split("-");
		for (String day : DAYS)
		{
			StringBuilder flags = new StringBuilder();
			for (int hour = 0; hour < 24; hour++)
				flags.append(!row.getString("closed").contains(day) && hour >= Integer.parseInt(open[0]) && hour < Integer.parseInt(open[1]) ? '1' : '0');
			hours.put(day, flags.toString());
		}
		JSONArray camps = new JSONArray();
		for (JSONObject camp : campaigns(row.getLong("id"), null, date, false))
			camps.put(new JSONObject().put("campId", camp.get("id")).put("name", camp.get("name")));
		return site.put("openHours", hours).put("siteCampaigns", camps);
	}

	/**
	 * The site's campaigns of a type (any when none is given): the site-manager ones, or the
	 * others that run on date.
	 */
	private List<JSONObject> campaigns (long siteId, String type, Date date, boolean manager) throws JSONException
	{
		List<JSONObject> camps = new ArrayList<JSONObject>();
		for (JSONObject camp : rows("campaigns"))
			if (contains(camp.getJSONArray("sites"), siteId) && (type == null || type.isEmpty() || type.equals(camp.getString("type")))
					&& camp.optBoolean("siteManager") == manager && (manager || current(camp, date)))
				camps.add(camp);
		return camps;
	}

	private JSONObject campaign (long id) throws Exception
	{
		JSONObject camp = find("campaigns", "id", id);
		if (camp == null)
			throw new Exception("unknown campaign " + id);
		return camp;
	}

	/**
	 * The campaign's questions in lcid (else 1033), with the elements that the app reads filled in.
	 */
	private JSONArray questions (JSONObject camp, long lcid) throws Exception
	{
		JSONObject source = camp.has("qtnsFrom") ? campaign(camp.getLong("qtnsFrom")) : camp;
		JSONArray qtns = (JSONArray) local(source.getJSONArray("qtns"), lcid);
		for (int i = 0; i < qtns.length(); i++)
		{
			JSONObject qtn = qtns.getJSONObject(i);
			qtn.put("lcid", lcid).put("appRule", qtn.optString("appRule")).put("groupqtn", qtn.optBoolean("groupqtn"))
					.put("optional", qtn.optBoolean("optional")).put("autoSelection", qtn.optBoolean("autoSelection")).put("applicable", true);
			JSONArray options = (JSONArray) qtn.remove("options");
			for (int j = 0; options != null && j < options.length(); j++)
				options.getJSONObject(j).put("picklistRule", options.getJSONObject(j).optString("picklistRule")).put("binaryDigitPos", j + 1)
						.put("applicable", true);
			if (options != null)
				qtn.put("picklist", new JSONObject().put("options", options));
		}
		return qtns;
	}

	/**
	 * A new reward for the user from the campaign's reward type, or null when it gives none.
	 */
	private JSONObject reward (long userId, JSONObject camp, String siteName) throws JSONException
	{
		JSONObject type = find("rewardTypes", "id", camp.opt("rewardTypeId"));
		if (type == null)
			return null;
		long id = nextId++;
		Date start = day(0), expiry = day(type.getInt("validDays"));
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT);
		String code = String.format(Locale.ROOT, "%03d%07d", type.getLong("id"), id);
		JSONObject reward = copy(type, "imageId", "hiddenImageId", "validDays").put("id", id).put("rewardTypeId", type.get("id"))
				.put("userId", userId).put("campId", camp.get("id")).put("siteName", siteName).put("startDate", start).put("expiry", expiry)
				.put("validFrom", format.format(start) + " - " + format.format(expiry))
				.put("validFromWithLineBreak", format.format(start) + "\n" + format.format(expiry)).put("dateFormat", "dd/MM/yyyy")
				.put("validYet", true).put("showValidOnly", false).put("redeemed", false).put("rewardRuleMsg", "")
				.put("uniqueCode", code).put("qrNumber", code);
		table("rewards").put(reward);
		return reward;
	}

	private Tuple attachment (JSONObject owner, String key) throws JSONException
	{
		JSONObject attachment = owner == null ? null : find("attachments", "id", owner.opt(key));
		return out("rux.bom.Attachment", attachment == null ? null : copy(attachment, "draw"));
	}

	private JSONObject login (String accessCode, String cardCode) throws JSONException
	{
		for (JSONObject shopper : rows("shoppers"))
			if (same(shopper.get("accessCode"), accessCode) && same(shopper.get("cardCode"), cardCode))
				return shopper;
		return null;
	}

	private static JSONObject shopper (JSONObject row) throws JSONException
	{
		return copy(row, "accessCode", "cardCode", "deviceId");
	}

	private JSONObject assignment (JSONObject row) throws JSONException
	{
		return copy(row, "shopDay").put("expectedShopDate", day(row.getInt("shopDay")))
				.put("siteName", find("sites", "id", row.get("siteId")).get("name"));
	}

	/**
	 * The entries of a kind in lcid, or in 1033 when lcid has none.
	 */
	private List<JSONObject> content (String kind, long lcid) throws JSONException
	{
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (long want : new long[] {lcid, 1033})
			for (JSONObject entry : entries.isEmpty() ? rows("content") : new ArrayList<JSONObject>())
				if (entry.getString("kind").equals(kind) && entry.getLong("lcid") == want)
					entries.add(entry);
		return entries;
	}

	private JSONObject latest (String kind, long lcid) throws JSONException
	{
		JSONObject latest = null;
		for (JSONObject entry : content(kind, lcid))
			if (latest == null || entry.getInt("version") > latest.getInt("version"))
				latest = entry;
		return latest;
	}

	private JSONArray table (String name) throws JSONException
	{
		if (!db.has(name))
			db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	private List<JSONObject> rows (String name) throws JSONException
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < table(name).length(); i++)
			rows.add(table(name).getJSONObject(i));
		return rows;
	}

	private JSONObject find (String name, String key, Object value) throws JSONException
	{
		for (JSONObject row : rows(name))
			if (same(row.opt(key), value))
				return row;
		return null;
	}

	private boolean remove (String name, JSONObject row) throws JSONException
	{
		for (int i = 0; i < table(name).length(); i++)
			if (table(name).get(i) == row)
				return table(name).remove(i) != null;
		return false;
	}

	private static boolean same (Object a, Object b)
	{
		return String.valueOf(a).equals(String.valueOf(b));
	}

	private static boolean contains (JSONArray array, Object value) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
			if (same(array.get(i), value))
				return true;
		return false;
	}

	private static List<String> ids (Tuple vector)
	{
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < vector.countElems(); i++)
			ids.add(vector.getElemByIndex(i).getStringVal());
		return ids;
	}

	private static String s (List<Tuple> args, int i)
	{
		return i < args.size() ? args.get(i).getStringVal() : null;
	}

	private static long n (List<Tuple> args, int i)
	{
		return i < args.size() ? args.get(i).getIntVal() : 0;
	}

	private static boolean given (List<Tuple> args, int i)
	{
		return s(args, i) != null && !s(args, i).isEmpty();
	}

	/**
	 * Midnight of today moved by offset days.
	 */
	private static Date day (int offset)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, offset);
		return calendar.getTime();
	}

	/**
	 * Whether date falls from the row's start day to the end of its end day (offsets from today).
	 */
	private static boolean current (JSONObject row, Date date) throws JSONException
	{
		return !date.before(day(row.getInt("start"))) && date.before(day(row.getInt("end") + 1));
	}

	private static double distance (double lat, double lng, JSONObject site) throws JSONException
	{
		double dLat = Math.toRadians(site.getDouble("latitude") - lat), dLng = Math.toRadians(site.getDouble("longitude") - lng);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(site.getDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static JSONObject copy (JSONObject row, String... drop) throws JSONException
	{
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext(); )
		{
			String key = keys.next();
			if (!Arrays.asList(drop).contains(key))
				copy.put(key, row.get(key));
		}
		return copy;
	}

	/**
	 * A deep copy in which each text given per lcid ({"1033": ..}) is the one in lcid, else 1033.
	 */
	private static Object local (Object value, long lcid) throws JSONException
	{
		if (value instanceof JSONObject && ((JSONObject) value).has("1033"))
			return ((JSONObject) value).optString(String.valueOf(lcid), ((JSONObject) value).getString("1033"));
		if (value instanceof JSONObject)
		{
			JSONObject copy = new JSONObject();
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); )
			{
				String key = keys.next();
				copy.put(key, local(((JSONObject) value).get(key), lcid));
			}
			return copy;
		}
		if (value instanceof JSONArray)
		{
			JSONArray copy = new JSONArray();
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				copy.put(local(((JSONArray) value).get(i), lcid));
			return copy;
		}
		return value;
	}

	/**
	 * The data file writes a symbol as "$name".
	 */
	private static Object symbols (Object value) throws JSONException
	{
		if (value instanceof JSONObject)
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); )
			{
				String key = keys.next();
				((JSONObject) value).put(key, symbols(((JSONObject) value).get(key)));
			}
		for (int i = 0; value instanceof JSONArray && i < ((JSONArray) value).length(); i++)
			((JSONArray) value).put(i, symbols(((JSONArray) value).get(i)));
		return value instanceof String && ((String) value).startsWith("$") ? Symbol.define(((String) value).substring(1)) : value;
	}

	private static Tuple out (Object value) throws JSONException
	{
		return out(null, value);
	}

	/**
	 * The reply tuple: a JSONObject becomes an object of class cls (a map when cls is null), a
	 * JSONArray an array of such objects, anything else the scalar it is; null stays null.
	 */
	private static Tuple out (String cls, Object value) throws JSONException
	{
		return value == null ? null : tuple("return", cls, value);
	}

	private static Tuple tuple (String key, String cls, Object value) throws JSONException
	{
		if (value instanceof Tuple)
			return new Tuple(key, ((Tuple) value).getType(), ((Tuple) value).getValue());
		ArrayList<Tuple> elems = new ArrayList<Tuple>();
		if (value instanceof JSONArray)
		{
			for (int i = 0; i < ((JSONArray) value).length(); i++)
				elems.add(tuple(String.valueOf(i), cls, ((JSONArray) value).get(i)));
			return new Tuple(key, "array", elems);
		}
		if (value instanceof JSONObject)
		{
			for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); )
			{
				String k = keys.next();
				elems.add(tuple(k, CLASSES.get(k), ((JSONObject) value).get(k)));
			}
			return new Tuple(key, cls == null ? "map" : cls, elems);
		}
		if (value instanceof Integer || value instanceof Long)
			return new Tuple(key, "int", ((Number) value).longValue());
		if (value instanceof Number)
			return new Tuple(key, "real", ((Number) value).doubleValue());
		String type = value instanceof Boolean ? "boolean" : value instanceof Date ? "date" : value instanceof Symbol ? "symbol" : "string";
		return new Tuple(key, type, value == JSONObject.NULL ? null : value);
	}
}
