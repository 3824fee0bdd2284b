/*
 * Stands in for the supplier's catalogue, ordering and documents back ends behind the replacement
 * catalog server (CatalogServer): it reads catalog.json and computes each answer from the request
 * (navigation, My Place groups, part lists, quotes, orders, saved documents, cache files). Replies
 * are built as JSON trees and written through the app's own model classes, so a property the app
 * does not know fails here first.
 *
 * Every id of the data is unique across kinds (years 1968-2014, makes 31-51, models 3101-5103,
 * engines 901-907, categories 10-70, groups 101-702, segments 1011-7011, brands 801-807,
 * condition options BRK-C ...), so a selection is recognised by its id wherever a query puts it.
 */
package catalogserver;

import static catalogserver.CatalogServer.MAPPER;

import com.gallebex.mpfp.data.PODQuotesResponse;
import com.gallebex.mpfp.dod.DodResponse;
import com.gallebex.mpfp.podorder.PODOrderResponse;
import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restpartlist.CODListDetailResponse;
import com.gallebex.mpfp.restpartlist.CODNavigationResponse;
import com.gallebex.mpfp.restpartlist.PODProductNavigationResponse;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Catalog {

	private final JsonNode data;
	/** The server's own address, for the parts' details pages. */
	private final String base;
	private final Map<String, JsonNode> byId = new HashMap<String, JsonNode>();
	private final Map<String, String> kindOf = new HashMap<String, String>();
	private final Map<String, JsonNode> parts = new LinkedHashMap<String, JsonNode>();
	/** Saved lists, orders and quotes; placed orders are added. */
	private final ArrayNode documents;
	/** My Place groups: {id, name, items: [HistoryNavigationItem]}; saving adds to them. */
	private final ArrayNode myPlace = MAPPER.createArrayNode();
	private final Map<String, String> images = new HashMap<String, String>();
	/** Every model year of the catalogue, oldest first. */
	private final List<String> years = new ArrayList<String>();
	private int nextOrder = 7100;
	private int nextVehicle = 400;
	private int nextHistory = 100;

	Catalog(JsonNode data, String base) throws IOException {
		this.data = data;
		this.base = base;
		for (String kind : new String[] {"makes", "models", "categories", "groups", "segments", "brands", "locations"}) {
			for (JsonNode n : data.get(kind)) {
				byId.put(n.get("id").getTextValue(), n);
				kindOf.put(n.get("id").getTextValue(), kind);
			}
		}
		for (JsonNode p : data.get("parts")) {
			parts.put(norm(p.get("partNumber").getTextValue()), p);
		}
		java.util.TreeSet<String> modelYears = new java.util.TreeSet<String>();
		for (JsonNode model : data.get("models")) {
			modelYears.addAll(years(model));
		}
		years.addAll(modelYears);
		documents = (ArrayNode) MAPPER.readTree(data.get("documents").toString());
		for (JsonNode g : data.get("myPlaceGroups")) {
			ArrayNode items = MAPPER.createArrayNode();
			for (JsonNode v : g.get("vehicles")) {
				JsonNode model = byId.get(v.get("model").getTextValue());
				items.add(obj("vehicleHistory", vehicleHistory(v.get("id").getIntValue(), v.get("year").getTextValue(), model,
						v.get("engine").getTextValue(), v.get("description").getTextValue(), v.get("vin").getTextValue()),
						"partHistories", obj("partHistory", v.get("partHistories"))));
			}
			myPlace.add(obj("id", g.get("id").getIntValue(), "name", g.get("name").getTextValue(), "items", items));
		}
	}

	// ------------------------------------------------------------------ accounts and cache files

	JsonNode account(String pin) {
		for (JsonNode a : data.get("accounts")) {
			if (pin != null && a.get("pin").getTextValue().equalsIgnoreCase(pin.trim())) {
				return a;
			}
		}
		return null;
	}

	JsonNode accountByIds(String partnerId, String buyerId, String sellerId) {
		for (JsonNode a : data.get("accounts")) {
			JsonNode c = a.get("credentials");
			if (c.get("partnerId").getTextValue().equals(partnerId) && c.get("buyerId").getTextValue().equals(buyerId)
					&& c.get("sellerId").getTextValue().equals(sellerId)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * E12/E13. YMME: yearId|year|make|makeId|modelId|model|engineId|engine|subModelId|subModel, a make
	 * of another vehicle type than CAR carrying it as a suffix ("Ford TRUCK"). CGS:
	 * categoryId|category|groupId|group of the hard-part catalogue.
	 */
	String cacheFile(boolean ymme) {
		StringBuilder b = new StringBuilder();
		if (ymme) {
			for (JsonNode model : data.get("models")) {
				JsonNode make = make(model);
				String sub = model.get("subModel").getTextValue();
				for (String year : years(model)) {
					for (JsonNode engine : model.get("engines")) {
						b.append(String.join("|", year, year, makeName(make), make.get("id").getTextValue(), model.get("id").getTextValue(),
								model.get("name").getTextValue(), engine.getTextValue(), engineName(engine.getTextValue()), sub,
								data.get("subModels").get(sub).getTextValue())).append('\n');
					}
				}
			}
		} else {
			for (JsonNode g : data.get("groups")) {
				JsonNode c = byId.get(g.get("category").getTextValue());
				if ("11".equals(c.get("catalog").getTextValue())) {
					b.append(String.join("|", c.get("id").getTextValue(), c.get("name").getTextValue(), g.get("id").getTextValue(),
							g.get("name").getTextValue())).append('\n');
				}
			}
		}
		return b.toString();
	}

	// ------------------------------------------------------------------ E3 navigation

	/** The selections of an indexSelectionItems query, read leniently as a tree. */
	static class Query {
		/** Each selection or input item: {id, value, type}; type is the input's type name or null. */
		final List<String[]> terms = new ArrayList<String[]>();
		/** Input items other than the vehicle's: a supplies brand, the filter panel's filter and sort items. */
		final List<JsonNode> filters = new ArrayList<JsonNode>();
		int indexId = -1;

		Query(String json) throws IOException {
			JsonNode root = json == null || json.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(json);
			for (JsonNode sel : root.path("indexSelection")) {
				if (indexId < 0) {
					indexId = sel.path("indexId").getIntValue();
				}
				for (JsonNode in : sel.path("indexInputItem")) {
					String type = String.valueOf(in.path("indexTermNodeTypeName").getTextValue()).toUpperCase(Locale.US);
					terms.add(new String[] {in.path("indexTermNodeId").getTextValue(), in.path("indexTermNodeValue").getTextValue(), type});
					if (!type.matches("YEAR|MAKE|MODEL|ENGINE|VIN|VININF")) {
						filters.add(in);
					}
				}
				for (JsonNode level : sel.path("indexLevelSelection")) {
					for (JsonNode s : level.path("selectItems").path("selection")) {
						terms.add(new String[] {s.path("serverItemId").getTextValue(), s.path("value").getTextValue(), null});
					}
				}
			}
		}

		/** Entries of a kind that the terms name, by id (or by name for an input of that type, e.g. MODEL). */
		List<JsonNode> find(Catalog c, String kind) {
			List<JsonNode> found = new ArrayList<JsonNode>();
			for (String[] t : terms) {
				JsonNode n = kind.equals(c.kindOf.get(t[0])) ? c.byId.get(t[0]) : null;
				if (n == null) {
					for (JsonNode e : c.data.get(kind)) {
						if (t[2] != null && kind.toUpperCase(Locale.US).startsWith(t[2]) && t[1] != null
								&& t[1].equalsIgnoreCase(e.path("name").getTextValue())) {
							n = e;
						}
					}
				}
				if (n != null && !found.contains(n)) {
					found.add(n);
				}
			}
			return found;
		}

		/** The first term that is one of the given values (e.g. a year or an engine id). */
		String findValue(Iterable<String> values) {
			for (String[] t : terms) {
				for (String v : values) {
					if (v.equals(t[0]) || (t[2] != null && v.equalsIgnoreCase(t[1]))) {
						return v;
					}
				}
			}
			return null;
		}

		/** Texts of the selections (search words, part or interchange numbers) and of a VIN input. */
		List<String> texts() {
			List<String> texts = new ArrayList<String>();
			for (String[] t : terms) {
				String s = t[1] != null ? t[1] : t[0];
				if (s != null && !s.trim().isEmpty() && (t[2] == null || t[2].startsWith("VIN"))) {
					texts.add(s.trim());
				}
			}
			return texts;
		}
	}

	/** Year, model and engine that a query names; any of them may be null. */
	private class Vehicle {
		final String year;
		final JsonNode model;
		final String engine;

		Vehicle(Query q) {
			year = q.findValue(years);
			List<JsonNode> models = q.find(Catalog.this, "models");
			model = models.isEmpty() ? null : models.get(0);
			List<String> engines = new ArrayList<String>();
			for (Iterator<String> it = data.get("engines").getFieldNames(); it.hasNext();) {
				engines.add(it.next());
			}
			String e = q.findValue(engines);
			if (e == null) {
				for (String[] t : q.terms) {
					for (String id : engines) {
						if ("ENGINE".equals(t[2]) && engineName(id).equalsIgnoreCase(t[1])) {
							e = id;
						}
					}
				}
			}
			engine = e;
		}

		boolean fits(JsonNode part) {
			if (model == null || !part.has("models")) {
				return true;
			}
			return part.get("models").toString().contains("\"" + model.get("id").getTextValue() + "\"");
		}
	}

	/** Builds the indexSelections of a navigation reply. */
	private static class Nav {
		final ObjectNode root = obj();
		final ArrayNode selections = root.putObject("indexSelections").putArray("indexSelection");
		int nextId = 1;

		ArrayNode header(String id, String value) {
			ObjectNode s = obj("indexLevelSelectionId", selections.size(), "indexLevelServerItemId", id, "indexLevelValue", value);
			selections.add(s);
			return s.putObject("navigationItems").putArray("navigationItem");
		}

		void item(ArrayNode items, String id, String value) {
			items.add(obj("navigationId", nextId++, "serverItemId", id, "itemValue", null, "value", value));
		}
	}

	String navigation(Map<String, String> form) throws IOException {
		String key = form.get("catalogId") + "/" + form.get("catalogIndexId") + "/" + form.get("requestedIndexLevel");
		Query q = new Query(form.get("indexSelectionItems"));
		Vehicle v = new Vehicle(q);
		Nav nav = new Nav();
		if (key.equals("11/0/0")) {
			ArrayNode items = nav.header("0", "Year");
			for (int i = years.size() - 1; i >= 0; i--) {
				nav.item(items, years.get(i), years.get(i));
			}
		} else if (key.equals("11/0/1")) {
			// makes of the year, one row per name (the CAR make id when a name has several types)
			Map<String, String> makes = new java.util.TreeMap<String, String>();
			for (JsonNode model : data.get("models")) {
				JsonNode make = make(model);
				if (years(model).contains(v.year) && !makes.containsKey(make.get("name").getTextValue())) {
					makes.put(make.get("name").getTextValue(), make.get("id").getTextValue());
				}
			}
			ArrayNode items = nav.header("1", "Make");
			for (Map.Entry<String, String> m : makes.entrySet()) {
				nav.item(items, m.getValue(), m.getKey());
			}
		} else if (key.equals("11/0/2")) {
			// models grouped by vehicle type: each header carries the make id of that type ("Ford", "Ford TRUCK")
			List<JsonNode> makes = q.find(this, "makes");
			String name = makes.isEmpty() ? null : makes.get(0).get("name").getTextValue();
			for (JsonNode make : data.get("makes")) {
				if (!make.get("name").getTextValue().equals(name)) {
					continue;
				}
				ArrayNode items = null;
				for (JsonNode model : data.get("models")) {
					if (model.get("make").equals(make.get("id")) && years(model).contains(v.year)) {
						if (items == null) {
							items = nav.header(make.get("id").getTextValue(), makeName(make));
						}
						nav.item(items, model.get("id").getTextValue(), model.get("name").getTextValue());
					}
				}
			}
		} else if (key.equals("11/0/3")) {
			if (v.model != null && years(v.model).contains(v.year)) {
				ArrayNode items = nav.header(v.model.get("id").getTextValue(), v.model.get("name").getTextValue());
				for (JsonNode e : v.model.get("engines")) {
					nav.item(items, e.getTextValue(), engineName(e.getTextValue()));
				}
			}
		} else if (key.equals("11/1/0")) {
			ArrayNode items = nav.header("0", "Category");
			for (JsonNode c : data.get("categories")) {
				if (!select("11", v, null, List.of(c), NONE, NONE, null).isEmpty()) {
					nav.item(items, c.get("id").getTextValue(), c.get("name").getTextValue());
				}
			}
		} else if (key.equals("11/1/1") || key.equals("50/1/1")) {
			// groups under each chosen category
			JsonNode brand = first(q.find(this, "brands"));
			for (JsonNode c : q.find(this, "categories")) {
				ArrayNode items = null;
				for (JsonNode g : data.get("groups")) {
					if (g.get("category").equals(c.get("id")) && !select(c.get("catalog").getTextValue(), v, brand, NONE, List.of(g), NONE, null).isEmpty()) {
						if (items == null) {
							items = nav.header(c.get("id").getTextValue(), c.get("name").getTextValue());
						}
						nav.item(items, g.get("id").getTextValue(), g.get("name").getTextValue());
					}
				}
			}
		} else if (key.equals("11/1/2") || key.equals("50/1/2")) {
			// segments under each chosen group
			JsonNode brand = first(q.find(this, "brands"));
			for (JsonNode g : q.find(this, "groups")) {
				ArrayNode items = null;
				String catalog = byId.get(g.get("category").getTextValue()).get("catalog").getTextValue();
				for (JsonNode s : data.get("segments")) {
					if (s.get("group").equals(g.get("id")) && !select(catalog, v, brand, NONE, List.of(g), List.of(s), null).isEmpty()) {
						if (items == null) {
							items = nav.header(g.get("id").getTextValue(), g.get("name").getTextValue());
						}
						nav.item(items, s.get("id").getTextValue(), s.get("name").getTextValue());
					}
				}
			}
		} else if (key.equals("11/2/0")) {
			return write(specificConditions(q, v), SpecCondsResponse.class);
		} else if (key.equals("11/4/0")) {
			// interchange numbers matching a value with '*'
			Set<String> found = new TreeSet<String>();
			for (String text : q.texts()) {
				String regex = "\\Q" + text.toUpperCase(Locale.US).replace("*", "\\E.*\\Q") + "\\E";
				for (JsonNode p : parts.values()) {
					for (JsonNode i : p.path("interchange")) {
						if (i.getTextValue().toUpperCase(Locale.US).matches(regex)) {
							found.add(i.getTextValue());
						}
					}
				}
			}
			ArrayNode items = nav.header("0", "Interchange");
			for (String i : found) {
				nav.item(items, i, i);
			}
		} else if (key.equals("11/5/0") || key.equals("11/9/0")) {
			vin(q, key.equals("11/9/0"), nav);
		} else if (key.equals("50/0/0")) {
			Map<String, String> brands = new java.util.TreeMap<String, String>();
			for (JsonNode p : parts.values()) {
				if (isCatalog(p, "50")) {
					JsonNode b = byId.get(p.get("brand").getTextValue());
					brands.put(b.get("name").getTextValue(), b.get("id").getTextValue());
				}
			}
			ArrayNode items = nav.header("0", "Brand");
			for (Map.Entry<String, String> b : brands.entrySet()) {
				nav.item(items, b.getValue(), b.getKey());
			}
		} else if (key.equals("50/1/0")) {
			JsonNode brand = first(q.find(this, "brands"));
			ArrayNode items = nav.header(brand == null ? "0" : brand.get("id").getTextValue(), "Category");
			for (JsonNode c : data.get("categories")) {
				if (!select("50", v, brand, List.of(c), NONE, NONE, null).isEmpty()) {
					nav.item(items, c.get("id").getTextValue(), c.get("name").getTextValue());
				}
			}
		}
		return write(nav.root, NavigationResponse.class);
	}

	/** Conditions asked of the parts of the chosen groups (and segments) that fit the vehicle. */
	private ObjectNode specificConditions(Query q, Vehicle v) {
		Map<String, Set<String>> asked = new LinkedHashMap<String, Set<String>>();
		for (JsonNode p : select("11", v, null, q.find(this, "categories"), q.find(this, "groups"), q.find(this, "segments"), null)) {
			for (Iterator<Map.Entry<String, JsonNode>> it = p.path("spec").getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> e = it.next();
				if (!asked.containsKey(e.getKey())) {
					asked.put(e.getKey(), new TreeSet<String>());
				}
				asked.get(e.getKey()).add(e.getValue().getTextValue());
			}
		}
		ObjectNode root = obj();
		ArrayNode selections = root.putObject("indexSelections").putArray("indexSelection");
		ObjectNode selection = obj("indexLevelSelectionId", 0, "indexLevelServerItemId", "0", "indexLevelValue", "Specific Conditions");
		selections.add(selection);
		ArrayNode items = selection.putObject("navigationItems").putArray("navigationItem");
		int id = 1;
		for (JsonNode c : data.get("specificConditions")) {
			if (asked.containsKey(c.get("id").getTextValue())) {
				ArrayNode options = MAPPER.createArrayNode();
				for (String o : asked.get(c.get("id").getTextValue())) {
					options.add(obj("optionId", o, "optionDescription", c.get("options").get(o).getTextValue()));
				}
				items.add(obj("navigationId", id++, "serverItemId", c.get("id").getTextValue(), "value", c.get("question").getTextValue(),
						"itemValue", obj("value", c.get("question").getTextValue(), "options", obj("option", options))));
			}
		}
		return root;
	}

	/** VIN decode (year, make, model, engine) or VIN details (label/value rows) of a VIN in the data. */
	private void vin(Query q, boolean details, Nav nav) {
		String vin = q.texts().isEmpty() ? "" : q.texts().get(0).toUpperCase(Locale.US);
		for (JsonNode known : data.get("vins")) {
			String k = known.get("vin").getTextValue();
			// same vehicle descriptor and model year / plant code; check digit and serial may differ
			if (vin.length() == 17 && vin.substring(0, 8).equals(k.substring(0, 8)) && vin.substring(9, 11).equals(k.substring(9, 11))) {
				JsonNode model = byId.get(known.get("model").getTextValue());
				JsonNode make = make(model);
				String year = known.get("year").getTextValue(), engine = known.get("engine").getTextValue();
				ArrayNode items = nav.header("0", details ? "VIN Details" : "VIN");
				if (details) {
					nav.item(items, "VIN", vin);
					nav.item(items, "VIN Pattern", k.substring(0, 8) + "*" + k.substring(9, 11));
					nav.item(items, "Year", year);
					nav.item(items, "Make", make.get("name").getTextValue());
					nav.item(items, "Model", model.get("name").getTextValue());
					nav.item(items, "Sub Model", data.get("subModels").get(model.get("subModel").getTextValue()).getTextValue());
					nav.item(items, "Engine", engineName(engine));
					for (Iterator<Map.Entry<String, JsonNode>> it = known.get("details").getFields(); it.hasNext();) {
						Map.Entry<String, JsonNode> e = it.next();
						nav.item(items, e.getKey(), e.getValue().getTextValue());
					}
				} else {
					nav.item(items, year, year);
					nav.item(items, make.get("id").getTextValue(), make.get("name").getTextValue());
					nav.item(items, model.get("id").getTextValue(), model.get("name").getTextValue());
					nav.item(items, engine, engineName(engine));
				}
				return;
			}
		}
		nav.header("0", details ? "VIN Details" : "VIN"); // a VIN not in the data: its header, with no items
	}

	// ------------------------------------------------------------------ E4/E5 My Place

	String myPlaceGroups(Map<String, String> form) throws IOException {
		ArrayNode out = MAPPER.createArrayNode();
		synchronized (myPlace) {
			if ("0".equals(form.get("requestedIndexLevel"))) {
				ArrayNode groups = MAPPER.createArrayNode();
				for (JsonNode g : myPlace) {
					groups.add(groupRow(g, null));
				}
				out.add(obj("vehicleHistory", null, "partHistories", obj("partHistory", arr(obj("id", 0, "description", "My Place groups",
						"catGroups", obj("catGroup", groups), "groupSegments", null, "specificConditions", null)))));
			} else {
				Query q = new Query(form.get("indexSelectionItems"));
				for (JsonNode g : myPlace) {
					for (String[] t : q.terms) {
						if (g.get("id").asText().equals(t[0]) || g.get("name").getTextValue().equalsIgnoreCase(t[1])) {
							out.addAll((ArrayNode) g.get("items"));
							break;
						}
					}
				}
			}
			return write(obj("navigationItems", obj("navigationItem", out)), GroupsResponse.class);
		}
	}

	/** Stores the sent vehicle and its part histories in the chosen group (found by id, else by name, else new). */
	String saveToMyPlace(Map<String, String> form) throws IOException {
		JsonNode sel = MAPPER.readTree(form.get("saveHistorySelection"));
		String name = sel.path("saveGroupName").getTextValue() == null ? "mobile" : sel.path("saveGroupName").getTextValue();
		synchronized (myPlace) {
			ObjectNode group = null;
			int maxId = 0;
			for (JsonNode g : myPlace) {
				maxId = Math.max(maxId, g.get("id").getIntValue());
				if (g.get("id").getIntValue() == sel.path("saveGroupId").getIntValue()
						|| (group == null && g.get("name").getTextValue().equalsIgnoreCase(name))) {
					group = (ObjectNode) g;
				}
			}
			if (group == null) {
				group = obj("id", maxId + 1, "name", name, "items", arr());
				myPlace.add(group);
			}
			JsonNode item = sel.path("navigationItem");
			ObjectNode vehicle = item.path("vehicleHistory").isObject() ? (ObjectNode) item.get("vehicleHistory") : obj();
			ObjectNode stored = null;
			for (JsonNode i : group.get("items")) {
				JsonNode vh = i.get("vehicleHistory");
				String vin = vehicle.path("vin").getTextValue();
				boolean sameVin = vin != null && vin.length() == 17 && vin.equalsIgnoreCase(vh.path("vin").getTextValue());
				boolean sameCodes = vh.path("yearCode").equals(vehicle.path("yearCode")) && vh.path("modelCode").equals(vehicle.path("modelCode"))
						&& vh.path("engineCode").equals(vehicle.path("engineCode"));
				if (sameVin || sameCodes) {
					stored = (ObjectNode) i;
				}
			}
			if (stored == null) {
				vehicle.put("id", nextVehicle++);
				stored = obj("vehicleHistory", vehicle, "partHistories", obj("partHistory", arr()));
				((ArrayNode) group.get("items")).add(stored);
			}
			for (JsonNode h : item.path("partHistories").path("partHistory")) {
				((ObjectNode) h).put("id", nextHistory++);
				((ArrayNode) stored.get("partHistories").get("partHistory")).add(h);
			}
			ObjectNode row = groupRow(group, obj("name", "save", "value", "saved"));
			JsonNode reply = obj("vehicleHistory", stored.get("vehicleHistory"), "partHistories", obj("partHistory",
					arr(obj("id", 0, "description", "Saved to " + group.get("name").getTextValue(), "catGroups", obj("catGroup", arr(row)),
							"groupSegments", null, "specificConditions", null))));
			return write(obj("navigationItems", obj("navigationItem", arr(reply))), GroupsResponse.class);
		}
	}

	/** A group as a catGroup row: cgsId/cgsName with its vehicle count and saved-selection count. */
	private ObjectNode groupRow(JsonNode g, ObjectNode extra) {
		int histories = 0;
		for (JsonNode i : g.get("items")) {
			histories += i.get("partHistories").get("partHistory").size();
		}
		ArrayNode values = arr(obj("name", "YMMECount", "value", String.valueOf(g.get("items").size())),
				obj("name", "CGSCount", "value", String.valueOf(histories)));
		if (extra != null) {
			values.add(extra);
		}
		return obj("category", obj("cgsId", g.get("id").getIntValue(), "cgsName", g.get("name").getTextValue(), "values", obj("value", values)),
				"groups", null);
	}

	// ------------------------------------------------------------------ E6/E7 part lists

	CatalogServer.Reply parts(Map<String, String> form) throws IOException {
		Query q = new Query(form.get("indexSelectionItems"));
		String catalog = form.get("catalogId");
		List<JsonNode> found = new ArrayList<JsonNode>();
		if ("7".equals(catalog)) {
			// GSA: every word of the text appears in the part's description, brand, number or groups
			for (JsonNode p : parts.values()) {
				JsonNode g = byId.get(p.get("group").getTextValue());
				String text = (p.get("partNumber") + " " + p.get("description") + " " + brand(p).get("name") + " " + brand(p).get("line") + " "
						+ g.get("name") + " " + byId.get(g.get("category").getTextValue()).get("name")).toLowerCase(Locale.US);
				boolean all = !q.texts().isEmpty();
				for (String t : q.texts()) {
					for (String word : t.toLowerCase(Locale.US).split("\\s+")) {
						all &= text.contains(word);
					}
				}
				if (all) {
					found.add(p);
				}
			}
		} else if ("99".equals(catalog) || ("11".equals(catalog) && q.indexId == 4)) {
			// part inquiry (part numbers, with or without the line code) or interchange (other numbers)
			for (String t : q.texts()) {
				for (JsonNode p : parts.values()) {
					boolean hit = norm(t).equals(norm(p.get("partNumber").getTextValue()))
							|| norm(t).equals(norm(brand(p).get("line").getTextValue() + p.get("partNumber").getTextValue()));
					for (JsonNode i : p.path("interchange")) {
						hit |= "11".equals(catalog) && norm(t).equals(norm(i.getTextValue()));
					}
					if (hit && !found.contains(p)) {
						found.add(p);
					}
				}
			}
		} else {
			// supplies (brand, category, groups, segments) or hard parts (vehicle, groups, segments, condition answers)
			boolean supplies = "50".equals(catalog);
			found = select(supplies ? "50" : "11", new Vehicle(q), supplies ? first(q.find(this, "brands")) : null, q.find(this, "categories"),
					q.find(this, "groups"), q.find(this, "segments"), supplies ? null : q);
		}
		ObjectNode facets = facets(found);
		found = filterAndSort(found, q.filters);
		int start = form.containsKey("start") ? Integer.parseInt(form.get("start")) : 0;
		int count = form.containsKey("count") ? Integer.parseInt(form.get("count")) : found.size();
		List<JsonNode> page = found.subList(Math.min(start, found.size()), Math.min(start + count, found.size()));
		ArrayNode lines = MAPPER.createArrayNode();
		ArrayNode products = MAPPER.createArrayNode();
		for (JsonNode p : page) {
			lines.add(line(p, start + lines.size() + 1, 1, null));
			products.add(product(p));
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("PODProductNavigationResponse", MAPPER.readValue(obj("dataArea", obj("products", obj("lines", obj("line", lines)))),
				PODProductNavigationResponse.class));
		reply.put("CODListDetailResponse", MAPPER.readValue(obj("products", obj("product", products)), CODListDetailResponse.class));
		reply.put("CODNavigationResponse", MAPPER.readValue(facets, CODNavigationResponse.class));
		CatalogServer.Reply r = new CatalogServer.Reply(200, MAPPER.writeValueAsString(reply));
		r.totalParts = found.size();
		return r;
	}

	/** Filter (and sort) headers of the filter panel, with the items each header can have. */
	private static final String[][] FACETS = {{"BRAND", "Brand"}, {"PRICE", "Price", "P1", "Under $25", "P2", "$25 to $100", "P3",
			"Over $100", "P0", "Call for price"}, {"STOCK", "Availability", "IN", "In stock", "OUT", "Out of stock"}};

	/** Filter options of a part list: the brands, price bands and availabilities among its parts. */
	private ObjectNode facets(List<JsonNode> found) {
		Nav nav = new Nav();
		for (String[] facet : FACETS) {
			if (found.isEmpty()) {
				break;
			}
			ArrayNode items = nav.header(facet[0], facet[1]);
			Map<String, String> brands = new java.util.TreeMap<String, String>();
			Set<String> present = new HashSet<String>();
			for (JsonNode p : found) {
				brands.put(brand(p).get("name").getTextValue(), brand(p).get("id").getTextValue());
				present.add(facet(p, facet[0]));
			}
			if (facet[0].equals("BRAND")) {
				for (Map.Entry<String, String> b : brands.entrySet()) {
					nav.item(items, b.getValue(), b.getKey());
				}
			}
			for (int i = 2; i < facet.length; i += 2) {
				if (present.contains(facet[i])) {
					nav.item(items, facet[i], facet[i + 1]);
				}
			}
		}
		return nav.root;
	}

	/** The item of a filter header that a part has: its brand id, price band or availability. */
	private String facet(JsonNode p, String header) {
		if (header.equals("BRAND")) {
			return p.get("brand").getTextValue();
		} else if (header.equals("PRICE")) {
			double list = p.has("price") ? p.get("price").get(0).getDoubleValue() : -1;
			return list < 0 ? "P0" : list < 25 ? "P1" : list <= 100 ? "P2" : "P3";
		}
		return stock(p) > 0 ? "IN" : "OUT";
	}

	private long stock(JsonNode p) {
		long sum = 0;
		for (JsonNode q : p.path("stock")) {
			sum += q.getLongValue();
		}
		return sum;
	}

	/**
	 * Applies the filter panel's items: filter items (type = a header, id = one of its items; items
	 * of one header are alternatives, headers all apply) and a sort item (type SORT, id = a header,
	 * value ASC or DESC: by brand name, list price or stock on hand).
	 */
	private List<JsonNode> filterAndSort(List<JsonNode> found, List<JsonNode> filters) {
		Map<String, Set<String>> chosen = new HashMap<String, Set<String>>();
		String sortBy = null;
		boolean descending = false;
		for (JsonNode f : filters) {
			String type = String.valueOf(f.path("indexTermNodeTypeName").getTextValue()).toUpperCase(Locale.US);
			if (type.equals("SORT")) {
				sortBy = f.path("indexTermNodeId").getTextValue();
				descending = "DESC".equalsIgnoreCase(f.path("indexTermNodeValue").getTextValue());
			} else if (type.matches("BRAND|PRICE|STOCK")) {
				if (!chosen.containsKey(type)) {
					chosen.put(type, new LinkedHashSet<String>());
				}
				chosen.get(type).add(f.path("indexTermNodeId").getTextValue());
			}
		}
		List<JsonNode> out = new ArrayList<JsonNode>();
		for (JsonNode p : found) {
			boolean ok = true;
			for (Map.Entry<String, Set<String>> c : chosen.entrySet()) {
				ok &= c.getValue().contains(facet(p, c.getKey()));
			}
			if (ok) {
				out.add(p);
			}
		}
		final String by = sortBy == null ? "" : sortBy.toUpperCase(Locale.US);
		java.util.Comparator<JsonNode> order = null;
		if (by.equals("BRAND")) {
			order = java.util.Comparator.comparing(p -> brand(p).get("name").getTextValue());
		} else if (by.equals("PRICE")) {
			order = java.util.Comparator.comparingDouble(p -> p.has("price") ? p.get("price").get(0).getDoubleValue() : Double.MAX_VALUE);
		} else if (by.equals("STOCK")) {
			order = java.util.Comparator.comparingLong(p -> stock(p));
		}
		if (order != null) {
			out.sort(descending ? order.reversed() : order);
		}
		return out;
	}

	private static final List<JsonNode> NONE = new ArrayList<JsonNode>();

	/**
	 * Parts of a catalogue (11 hard parts, 50 supplies) that fit the vehicle, of the brand (null:
	 * any), in the groups (else in the categories; none: any), whose segment was chosen if one of
	 * their group was, and which answer no chosen condition otherwise (answers: null to skip).
	 */
	private List<JsonNode> select(String catalog, Vehicle v, JsonNode brand, List<JsonNode> categories, List<JsonNode> groups,
			List<JsonNode> segments, Query answers) {
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode p : parts.values()) {
			JsonNode g = byId.get(p.get("group").getTextValue());
			JsonNode c = byId.get(g.get("category").getTextValue());
			boolean segmentOk = true;
			for (JsonNode s : segments) {
				segmentOk &= !s.get("group").equals(p.get("group")) || segments.contains(byId.get(p.path("segment").getTextValue()));
			}
			if (catalog.equals(c.get("catalog").getTextValue()) && v.fits(p) && (brand == null || p.get("brand").equals(brand.get("id")))
					&& (groups.isEmpty() ? categories.isEmpty() || categories.contains(c) : groups.contains(g)) && segmentOk
					&& (answers == null || answersOk(p, answers))) {
				found.add(p);
			}
		}
		return found;
	}

	/** A part passes unless it answers a chosen condition differently. */
	private boolean answersOk(JsonNode p, Query q) {
		for (String[] t : q.terms) {
			for (JsonNode c : data.get("specificConditions")) {
				String answer = p.path("spec").path(c.get("id").getTextValue()).getTextValue();
				if (t[0] != null && c.get("options").has(t[0]) && answer != null && !answer.equals(t[0])) {
					return false;
				}
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ E8/E9 quote and order

	String quote(Map<String, String> form) throws IOException {
		JsonNode quote = MAPPER.readTree(form.get("quote"));
		ArrayNode lines = MAPPER.createArrayNode();
		ArrayNode products = MAPPER.createArrayNode();
		for (JsonNode l : quote.path("lines").path("line")) {
			JsonNode p = parts.get(norm(l.path("orderItem").path("partNumber").getTextValue()));
			if (p != null) {
				long qty = l.path("orderQuantity").path("value").getLongValue();
				lines.add(line(p, lines.size() + 1, qty > 0 ? qty : 1, null));
				products.add(product(p));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("PODQuoteResponseType", MAPPER.readValue(obj("dataArea", obj("quote", obj("lines", obj("line", lines)))),
				PODQuotesResponse.class));
		reply.put("CODListDetailResponse", MAPPER.readValue(obj("products", obj("product", products)), CODListDetailResponse.class));
		return MAPPER.writeValueAsString(reply);
	}

	/**
	 * Places the order: each line gets orderStatus 1 (the chosen location has the quantity), 2 (it
	 * has less), 3 (the cost sent differs from the current one), 4 (the part was replaced; the line
	 * names the new part) or 5 (unknown part). The order is stored as a HELD order of the shop, with
	 * its delivery method. A PO number already on one of the shop's orders is refused: the reply has
	 * no document ids and nothing is stored.
	 */
	String order(Map<String, String> form) throws IOException {
		JsonNode order = MAPPER.readTree(form.get("order"));
		JsonNode header = order.path("header");
		String po = header.path("documentIds").path("customerPurchaseOrderId").path("customerDocumentId").getTextValue();
		String note = header.path("note").path("noteTxt").getTextValue();
		String delivery = header.path("freightTerms").path("freightTerm").path(0).path("suppliers").path("methods").path("method").path(0)
				.path("transportationMethod").getTextValue();
		synchronized (documents) {
			for (JsonNode d : documents) {
				if ("Order".equals(d.get("type").getTextValue()) && text(d, "ponumber").equalsIgnoreCase(String.valueOf(po))) {
					return write(obj("dataArea", obj("order", obj("lines", obj("line", arr())))), PODOrderResponse.class);
				}
			}
		}
		ArrayNode lines = MAPPER.createArrayNode();
		ArrayNode stored = MAPPER.createArrayNode();
		String location = null;
		for (JsonNode l : order.path("lines").path("line")) {
			String number = l.path("orderItem").path("partNumber").getTextValue();
			JsonNode p = parts.get(norm(number));
			long qty = Math.max(1, l.path("orderQuantity").path("value").getLongValue());
			String loc = l.path("locations").path("location").path(0).path("locationId").getTextValue();
			location = location == null ? loc : location;
			int status;
			ObjectNode line;
			if (p == null) {
				status = 5;
				line = obj("lineNumber", lines.size() + 1, "orderItem", obj("partId", number, "partNumber", number, "description", "Part not found",
						"lineCodes", l.path("orderItem").get("lineCodes"), "orderStatus", status), "orderQuantity", obj("value", qty, "uom", "EA"));
			} else {
				JsonNode sent = null;
				for (JsonNode price : l.path("prices").path("pricing")) {
					sent = "RET".equals(price.path("priceType").getTextValue()) ? price.get("unitPrice") : sent;
				}
				if (p.has("replacedBy")) {
					p = parts.get(norm(p.get("replacedBy").getTextValue()));
					status = 4;
				} else if (sent != null && p.has("price") && sent.getDecimalValue().compareTo(p.get("price").get(1).getDecimalValue()) != 0) {
					status = 3;
				} else {
					status = p.path("stock").path(loc == null ? "" : loc).getLongValue() >= qty ? 1 : 2;
				}
				line = line(p, lines.size() + 1, qty, loc);
				line.remove("itemStatusChanges");
				line.remove("sublines");
				ObjectNode item = (ObjectNode) line.get("orderItem");
				item.remove("brand");
				item.remove("attributes");
				item.put("orderStatus", status);
				stored.add(arr(p.get("partNumber").getTextValue(), qty));
			}
			lines.add(line);
		}
		String number;
		synchronized (documents) {
			number = "SO-" + (900000 + nextOrder);
			documents.add(obj("type", "Order", "id", nextOrder++, "orderType", "HELD", "description", note == null || note.isEmpty()
					? "Order " + po : note, "confirmation", number, "ponumber", po, "location", location, "date", System.currentTimeMillis(),
					"lines", stored, "delivery", delivery));
		}
		ObjectNode documentIds = obj("orderNumber", obj("supplierDocumentId", number), "customerPurchaseOrderId", obj("customerDocumentId", po));
		return write(obj("dataArea", obj("order", obj("header", obj("documentIds", documentIds, "note", obj("noteTxt", note)),
				"lines", obj("line", lines)))), PODOrderResponse.class);
	}

	/** The page a part's C2C URL opens in the app's WebView (ShowPartItemDetails). */
	String detailsPage(String partNumber) {
		JsonNode p = parts.get(norm(partNumber));
		if (p == null || !p.has("details")) {
			return null;
		}
		StringBuilder b = new StringBuilder("<html><body><h2>").append(brand(p).get("name").getTextValue()).append(' ')
				.append(p.get("partNumber").getTextValue()).append("</h2><p>").append(p.get("description").getTextValue()).append("</p>");
		if (p.has("price")) {
			b.append("<p>List price $").append(p.get("price").get(0).getDecimalValue()).append("</p>");
		}
		b.append("<p>").append(p.has("extended") ? p.get("extended").getTextValue() : "").append("</p><p>In stock: ")
				.append(stock(p)).append("</p></body></html>");
		return b.toString();
	}

	// ------------------------------------------------------------------ E10/E11 documents

	/** Documents of a type; a non-blank search text must appear in one of their texts or part numbers. */
	String documents(Map<String, String> form) throws IOException {
		String type = form.get("documentType");
		String search = form.containsKey("searchOption") ? form.get("searchOption").trim().toLowerCase(Locale.US) : "";
		ArrayNode items = MAPPER.createArrayNode();
		synchronized (documents) {
			for (JsonNode d : documents) {
				StringBuilder texts = new StringBuilder(d.get("id").asText());
				for (String f : new String[] {"description", "comment", "ponumber", "quoteTypeDescription", "orderType", "confirmation", "delivery"}) {
					texts.append('|').append(text(d, f));
				}
				texts.append('|').append(d.get("lines"));
				if (d.get("type").getTextValue().equalsIgnoreCase(type) && texts.toString().toLowerCase(Locale.US).contains(search)) {
					JsonNode loc = byId.get(d.path("location").getTextValue());
					items.add(obj("id", d.get("id").getLongValue(), "description", d.get("description").getTextValue(), "date",
							d.get("date").getLongValue(), "amount", amount(d.get("lines")), "comment", text(d, "comment"), "ponumber",
							text(d, "ponumber"), "quoteTypeDescription", text(d, "quoteTypeDescription"), "orderType", text(d, "orderType"),
							"confirmation", text(d, "confirmation"), "location", loc == null ? null : obj("locationDescription",
									loc.get("description").getTextValue()), "privateList", d.path("privateList").getBooleanValue()));
				}
			}
		}
		return write(obj("documentsList", obj("documentListItem", items)), DodResponse.class);
	}

	/** The lines of one document (quote lines with their sublines). */
	String documentLines(Map<String, String> form) throws IOException {
		ArrayNode lines = MAPPER.createArrayNode();
		synchronized (documents) {
			for (JsonNode d : documents) {
				if (d.get("type").getTextValue().equalsIgnoreCase(form.get("documentType")) && d.get("id").asText().equals(form.get("documentId"))) {
					for (JsonNode l : d.get("lines")) {
						ObjectNode line = line(parts.get(norm(l.get(0).getTextValue())), lines.size() + 1, l.get(1).getLongValue(), null);
						if (l.size() > 2) {
							ArrayNode sub = MAPPER.createArrayNode();
							for (JsonNode s : l.get(2)) {
								sub.add(line(parts.get(norm(s.get(0).getTextValue())), sub.size() + 1, s.get(1).getLongValue(), null));
							}
							line.put("sublines", obj("subLine", sub));
						}
						lines.add(line);
					}
				}
			}
		}
		return write(obj("dataArea", obj("products", obj("lines", obj("line", lines)))), PODProductNavigationResponse.class);
	}

	private BigDecimal amount(JsonNode lines) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonNode l : lines) {
			JsonNode price = parts.get(norm(l.get(0).getTextValue())).path("price");
			if (price.size() == 4) {
				sum = sum.add(price.get(1).getDecimalValue().add(price.get(3).getDecimalValue()).multiply(BigDecimal.valueOf(l.get(1).getLongValue())));
			}
			if (l.size() > 2) {
				sum = sum.add(amount(l.get(2)));
			}
		}
		return sum;
	}

	// ------------------------------------------------------------------ part lines and products

	/** A quote line of a part: prices, stock per location (or only the given one), status OK. */
	private ObjectNode line(JsonNode p, int number, long qty, String onlyLocation) {
		JsonNode brand = brand(p);
		ArrayNode attributes = arr();
		if (p.has("extended")) {
			attributes.add(obj("name", "ExtendedDescription", "value", p.get("extended").getTextValue()));
		}
		ObjectNode item = obj("partId", p.get("partNumber").getTextValue(), "partNumber", p.get("partNumber").getTextValue(), "brand",
				brand.get("name").getTextValue(), "brandId", Long.parseLong(brand.get("id").getTextValue()), "description",
				p.get("description").getTextValue(), "lineCodes", obj("lineCode", arr(brand.get("line").getTextValue())), "attributes",
				obj("attribute", attributes), "url", p.has("details") ? base + "details/" + p.get("partNumber").getTextValue() : null);
		ArrayNode locations = arr();
		for (JsonNode l : data.get("locations")) {
			String id = l.get("id").getTextValue();
			if (onlyLocation == null || onlyLocation.equals(id)) {
				locations.add(obj("locationId", id, "locationDescription", l.get("description").getTextValue(), "quantityAvailable",
						p.path("stock").path(id).getLongValue()));
			}
		}
		ObjectNode prices = null;
		if (p.has("price")) {
			String[] types = {"LST", "RET", "CR_2", "CR_1"};
			ArrayNode pricing = arr();
			for (int i = 0; i < 4; i++) {
				pricing.add(obj("priceType", types[i], "unitPrice", p.get("price").get(i).getDecimalValue()));
			}
			prices = obj("pricing", pricing);
		}
		return obj("lineNumber", number, "orderItem", item, "orderQuantity", obj("value", qty, "uom", "EA"), "prices", prices, "locations",
				obj("location", locations), "itemStatusChanges", obj("itemStatusChange", arr(obj("to", obj("value", "OK")))));
	}

	/** The product of a part: its number, line code and images (Base64 PNGs: THUMB and BRAND). */
	private ObjectNode product(JsonNode p) throws IOException {
		JsonNode brand = brand(p);
		String number = p.get("partNumber").getTextValue();
		return obj("partNumber", number, "lineCodes", obj("lineCode", arr(brand.get("line").getTextValue())), "digAssets", obj("digAsset",
				arr(obj("type", obj("value", "THUMB"), "url", image(number, number.hashCode() & 0xffffff)),
						obj("type", obj("value", "BRAND"), "url", image(brand.get("name").getTextValue(),
								Integer.parseInt(brand.get("color").getTextValue().substring(1), 16))))));
	}

	/** A small solid-colour PNG, Base64, written once per key. */
	private String image(String key, int rgb) throws IOException {
		synchronized (images) {
			if (!images.containsKey(key)) {
				int size = 24;
				ByteArrayOutputStream pixels = new ByteArrayOutputStream();
				try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
					for (int y = 0; y < size; y++) {
						z.write(0);
						for (int x = 0; x < size; x++) {
							z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
						}
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(ihdr);
				d.writeInt(size);
				d.writeInt(size);
				d.write(new byte[] {8, 2, 0, 0, 0});
				chunk(png, "IHDR", ihdr.toByteArray());
				chunk(png, "IDAT", pixels.toByteArray());
				chunk(png, "IEND", new byte[0]);
				images.put(key, Base64.getEncoder().encodeToString(png.toByteArray()));
			}
			return images.get(key);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(png);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt(body.length);
		d.write(t);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}

	// ------------------------------------------------------------------ helpers

	private JsonNode make(JsonNode model) {
		return byId.get(model.get("make").getTextValue());
	}

	private JsonNode brand(JsonNode part) {
		return byId.get(part.get("brand").getTextValue());
	}

	/** The make as the cache file names it: "Ford", "Ford TRUCK". */
	private static String makeName(JsonNode make) {
		String type = make.get("type").getTextValue();
		return make.get("name").getTextValue() + ("CAR".equals(type) ? "" : " " + type);
	}

	private String engineName(String id) {
		return data.get("engines").get(id).getTextValue();
	}

	private static List<String> years(JsonNode model) {
		List<String> years = new ArrayList<String>();
		for (int y = model.get("from").getIntValue(); y <= model.get("to").getIntValue(); y++) {
			years.add(String.valueOf(y));
		}
		return years;
	}

	private boolean isCatalog(JsonNode part, String catalog) {
		JsonNode g = byId.get(part.get("group").getTextValue());
		return catalog.equals(byId.get(g.get("category").getTextValue()).get("catalog").getTextValue());
	}

	private ObjectNode vehicleHistory(int id, String year, JsonNode model, String engine, String description, String vin) {
		JsonNode make = make(model);
		String sub = model.get("subModel").getTextValue();
		return obj("id", id, "year", year, "yearCode", Integer.parseInt(year), "make", make.get("name").getTextValue(), "makeCode",
				Integer.parseInt(make.get("id").getTextValue()), "model", model.get("name").getTextValue(), "modelCode",
				Integer.parseInt(model.get("id").getTextValue()), "subModel", data.get("subModels").get(sub).getTextValue(), "subModelCode",
				Integer.parseInt(sub), "engine", engineName(engine), "engineCode", Integer.parseInt(engine), "description", description, "vin", vin);
	}

	private static String text(JsonNode d, String field) {
		return d.path(field).isTextual() ? d.get(field).getTextValue() : "";
	}

	private static JsonNode first(List<JsonNode> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** Part numbers and interchange numbers compare without case, spaces and dashes. */
	private static String norm(String s) {
		return s == null ? "" : s.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
	}

	/** Writes a reply tree through the app's model class (a property it lacks fails here). */
	static String write(JsonNode tree, Class<?> modelClass) throws IOException {
		return MAPPER.writeValueAsString(MAPPER.readValue(tree, modelClass));
	}

	static ObjectNode obj(Object... keysAndValues) {
		ObjectNode o = MAPPER.createObjectNode();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			o.put((String) keysAndValues[i], v instanceof JsonNode ? (JsonNode) v : MAPPER.valueToTree(v));
		}
		return o;
	}

	static ArrayNode arr(Object... values) {
		ArrayNode a = MAPPER.createArrayNode();
		for (Object v : values) {
			a.add(v instanceof JsonNode ? (JsonNode) v : MAPPER.valueToTree(v));
		}
		return a;
	}
}
