// Replacement for the app's backend: the seed places (countries, cities, spots) and the users' own points, searched and geocoded.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Api.fail;
import static stubserver.Api.obj;
import static stubserver.Api.ok;
import static stubserver.Api.str;

final class Places {

    /** type "1" country, "2" city, "3" spot; arearect is "minLng,minLat,maxLng,maxLat"; x is longitude, y latitude. */
    static final class Place {
        String id, type, parent, name, english, code, rect, locType, summary, story;
        double x, y;
        String[] tips = new String[0];
    }

    /**
     * C|id|name|english|code|arearect|x|y, T|id|country|name|english|x|y|summary (a city),
     * S|id|city|locationType (5 spot, 2 restaurant, 3 hotel, 8 shopping)|name|x|y|summary|story|tips joined by #.
     */
    private static final String[] SEED = {
            "C|1|中国|China|CN|73.5,18.2,134.8,53.6|104.2|35.9",
            "T|101|1|北京|Beijing|116.397|39.909|千年古都，宫殿、胡同与现代街区并存。",
            "S|1001|101|5|故宫|116.397|39.918|明清两代的皇宫，中轴线上的宫殿群。|紫禁城历经数百年修缮，至今仍保留完整的宫殿格局。|提前网上预约门票#周一闭馆",
            "S|1002|101|5|天坛|116.407|39.882|古代祭天的场所，祈年殿最为著名。|祈年殿的三重檐圆顶不用一根铁钉。|清晨公园里有很多晨练的市民",
            "S|1003|101|8|王府井|116.411|39.914|热闹的商业步行街。|百年老店与大型商场相邻。|晚上人多，注意随身物品",
            "S|1004|101|2|前门烤鸭店|116.398|39.899|品尝烤鸭的老字号。|果木烤制的鸭子皮脆肉嫩。|饭点需要排队",
            "S|1005|101|3|北京饭店|116.409|39.909|长安街旁的老牌酒店。|见证了这座城市的许多大事。|步行可到天安门",
            "T|102|1|上海|Shanghai|121.473|31.230|东方明珠所在的国际都市。",
            "S|1011|102|5|外滩|121.490|31.240|黄浦江畔的万国建筑群。|百年前的银行与洋行大楼沿江排开。|夜景最美",
            "S|1012|102|5|豫园|121.492|31.227|江南古典园林。|园中假山与池塘布局精巧。|周边小吃很多",
            "S|1013|102|8|南京路|121.475|31.235|著名的购物街。|从外滩一直延伸到静安寺。|步行街可乘观光小火车",
            "T|103|1|杭州|Hangzhou|120.155|30.274|西湖边的江南名城。",
            "S|1021|103|5|西湖|120.148|30.243|湖光山色，十景闻名。|苏堤与白堤分别纪念两位诗人。|租自行车环湖",
            "S|1022|103|5|灵隐寺|120.101|30.241|千年古刹，飞来峰石刻众多。|寺前的飞来峰有许多石窟造像。|需另购飞来峰门票",
            "T|104|1|西安|Xi'an|108.940|34.341|十三朝古都，丝绸之路的起点。",
            "S|1031|104|5|兵马俑|109.278|34.385|秦始皇陵的陪葬坑。|农民打井时意外发现了这支地下军阵。|请讲解员更能看懂",
            "S|1032|104|5|大雁塔|108.964|34.219|唐代高僧存放经卷的佛塔。|塔下广场晚上有音乐喷泉。|喷泉表演时间以现场为准",
            "C|2|日本|Japan|JP|122.9,24.0,145.8,45.6|138.3|36.2",
            "T|201|2|东京|Tokyo|139.692|35.690|繁华的日本首都。",
            "S|2001|201|5|浅草寺|139.797|35.715|东京最古老的寺庙。|雷门的大灯笼是东京的标志之一。|仲见世通可买小吃",
            "S|2002|201|5|东京塔|139.745|35.659|红白相间的电波塔。|展望台可远眺富士山。|傍晚登塔看夜景",
            "S|2003|201|8|银座|139.765|35.672|高档购物街区。|周末中央通会变成步行街。|退税请带护照",
            "T|202|2|京都|Kyoto|135.768|35.012|千年古都，寺社众多。",
            "S|2011|202|5|清水寺|135.785|34.995|悬空木台的古寺。|清水舞台由木柱支撑，不用一根钉子。|秋季红叶最美",
            "S|2012|202|5|伏见稻荷大社|135.773|34.967|千本鸟居绵延山间。|朱红色的鸟居由信众捐献。|早上人少",
            "T|203|2|大阪|Osaka|135.502|34.694|美食之都。",
            "S|2021|203|5|大阪城|135.526|34.687|被护城河环绕的天守阁。|天守阁内是介绍历史的博物馆。|春天赏樱人多",
            "S|2022|203|2|道顿堀|135.501|34.669|运河边的美食街。|巨大的招牌是这里的特色。|章鱼烧要趁热吃",
            "C|3|泰国|Thailand|TH|97.3,5.6,105.7,20.5|100.99|15.87",
            "T|301|3|曼谷|Bangkok|100.502|13.756|寺庙与夜市之城。",
            "S|3001|301|5|大皇宫|100.491|13.750|金碧辉煌的王宫建筑群。|玉佛寺就在大皇宫内。|需穿长裤",
            "S|3002|301|5|卧佛寺|100.494|13.747|巨大的镀金卧佛。|卧佛脚底镶嵌着精美的图案。|可体验传统按摩",
            "T|302|3|清迈|Chiang Mai|98.993|18.788|泰北的古城。",
            "S|3011|302|5|双龙寺|98.922|18.805|山顶的金色佛塔。|三百多级台阶两侧是龙形扶手。|可俯瞰清迈城",
            "C|4|法国|France|FR|-5.2,41.3,9.6,51.1|2.21|46.23",
            "T|401|4|巴黎|Paris|2.352|48.857|塞纳河畔的艺术之都。",
            "S|4001|401|5|埃菲尔铁塔|2.294|48.858|巴黎的地标铁塔。|为世界博览会而建，曾是世界最高建筑。|夜间整点有灯光闪烁",
            "S|4002|401|5|卢浮宫|2.338|48.861|世界著名的艺术博物馆。|玻璃金字塔是它的入口。|周二闭馆",
            "T|402|4|尼斯|Nice|7.262|43.710|蔚蓝海岸的度假城市。",
            "S|4011|402|5|英国人散步大道|7.258|43.694|沿海的长长步道。|步道沿着天使湾延伸数公里。|适合傍晚散步",
    };

    private final Api api;
    final Map<String, Place> byId = new LinkedHashMap<>();
    /** The users' own points (AddUserPoint), by userLocId. */
    final Map<String, JsonObject> userPoints = new LinkedHashMap<>();

    Places(Api api) {
        this.api = api;
        for (String line : SEED) {
            String[] f = line.split("\\|", -1);
            Place p = new Place();
            p.id = f[1];
            if (f[0].equals("C")) {
                p.type = "1";
                p.parent = "";
                p.name = f[2];
                p.english = f[3];
                p.code = f[4];
                p.rect = f[5];
                p.x = Double.parseDouble(f[6]);
                p.y = Double.parseDouble(f[7]);
                p.summary = p.name;
            } else {
                p.parent = f[2];
                int i = 3;
                if (f[0].equals("T")) {
                    p.type = "2";
                    p.locType = "";
                } else {
                    p.type = "3";
                    p.locType = f[i++];
                }
                p.name = f[i++];
                p.english = f[0].equals("T") ? f[i++] : "";
                p.x = Double.parseDouble(f[i++]);
                p.y = Double.parseDouble(f[i++]);
                p.summary = f[i++];
                if (f[0].equals("S")) {
                    p.story = f[i++];
                    p.tips = f[i].split("#");
                }
                double d = p.type.equals("2") ? 0.3 : 0.01;
                p.rect = String.format(Locale.US, "%.3f,%.3f,%.3f,%.3f", p.x - d, p.y - d, p.x + d, p.y + d);
            }
            byId.put(p.id, p);
        }
        api.on("DestinationSearch", this::destinationSearch);
        api.on("DestinationSearchAll", this::destinationSearchAll);
        api.on("DestinationChoices", c -> ok(choices()));
        api.on("GetResourceAround", this::resourceAround);
        api.on("LocationInfo", this::locationInfo);
        api.on("LocationInfoNew", this::locationInfo);
        api.on("UserLocInfo", this::userLocInfo);
        api.on("AddUserPoint", this::addUserPoint);
    }

    Place get(String id) {
        return id == null ? null : byId.get(id);
    }

    /** The place of the given type that p lies in (or p itself). */
    Place up(Place p, String type) {
        while (p != null && !p.type.equals(type)) {
            p = get(p.parent);
        }
        return p;
    }

    List<Place> all(String type) {
        List<Place> out = new ArrayList<>();
        for (Place p : byId.values()) {
            if (p.type.equals(type)) {
                out.add(p);
            }
        }
        return out;
    }

    List<Place> children(Place parent) {
        List<Place> out = new ArrayList<>();
        for (Place p : byId.values()) {
            if (p.parent.equals(parent.id)) {
                out.add(p);
            }
        }
        return out;
    }

    static boolean matches(Place p, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return k.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(k) || p.english.toLowerCase(Locale.ROOT).contains(k)
                || p.code != null && p.code.equalsIgnoreCase(k);
    }

    /** The nearest place of the type within maxKm, or null. */
    Place nearest(double x, double y, String type, double maxKm) {
        Place best = null;
        double bestKm = maxKm;
        for (Place p : all(type)) {
            double d = km(x, y, p.x, p.y);
            if (d <= bestKm) {
                best = p;
                bestKm = d;
            }
        }
        return best;
    }

    static double km(double x1, double y1, double x2, double y2) {
        double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2);
        double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
        return 12742 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double parse(String s) {
        return Double.parseDouble(s.trim().replace(',', '.'));
    }

    static String coord(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    String pic(String id, int n) {
        return api.base + "pic/place_" + id + "_" + n + ".png";
    }

    /** A place as the app's DestinationInfo and search rows read it. */
    JsonObject destination(Place p) {
        Place country = up(p, "1"), city = up(p, "2");
        JsonObject o = obj("id", p.id, "type", p.type, "name", country == p ? p.name : p.name + ", " + country.name,
                "shortName", p.name, "englishName", p.english, "x", coord(p.x), "y", coord(p.y), "arearect", p.rect,
                "locationType", p.locType == null ? "" : p.locType, "countryId", country.id, "countryName", country.name,
                "countryCode", country.code, "countryArea", country.rect, "cityName", city == null ? "" : city.name,
                "pic", pic(p.id, 1));
        return o;
    }

    private Api.Answer destinationSearch(Api.Call c) {
        String type = c.p("searchType"), country = c.p("countryId"), city = c.p("cityId");
        JsonArray out = new JsonArray();
        for (Place p : byId.values()) {
            if ((type.isEmpty() || type.equals(p.type)) && (country.isEmpty() || country.equals(up(p, "1").id))
                    && (city.isEmpty() || up(p, "2") != null && city.equals(up(p, "2").id)) && matches(p, c.p("keyword"))) {
                out.add(destination(p));
            }
        }
        return ok(out);
    }

    private Api.Answer destinationSearchAll(Api.Call c) {
        String k = c.p("keyword");
        JsonArray out = new JsonArray();
        for (Place country : all("1")) {
            JsonArray cities = new JsonArray();
            for (Place city : children(country)) {
                if (matches(country, k) || matches(city, k)) {
                    JsonObject o = destination(city);
                    o.remove("type");
                    cities.add(o);
                }
            }
            if (matches(country, k) || cities.size() > 0) {
                JsonObject o = destination(country);
                o.add("cityList", cities);
                out.add(o);
            }
        }
        for (Place spot : all("3")) {
            if (!k.trim().isEmpty() && matches(spot, k)) {
                JsonObject o = destination(spot);
                o.add("cityList", new JsonArray());
                out.add(o);
            }
        }
        return ok(out);
    }

    private JsonObject choices() {
        JsonArray countries = new JsonArray(), cities = new JsonArray();
        for (Place p : all("1")) {
            countries.add(destination(p));
        }
        for (Place p : all("2")) {
            cities.add(destination(p));
        }
        JsonObject o = new JsonObject();
        o.add("countryList", countries);
        o.add("hotList", cities);
        return o;
    }

    private Api.Answer resourceAround(Api.Call c) {
        JsonArray list = new JsonArray();
        try {
            double x1 = parse(c.p("minLongitude")), y1 = parse(c.p("minLatitude"));
            double x2 = parse(c.p("maxLongitude")), y2 = parse(c.p("maxLatitude"));
            for (Place p : all("3")) {
                if (p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2 && (c.p("locType").isEmpty() || c.p("locType").equals(p.locType))) {
                    list.add(obj("id", p.id, "locationName", p.name, "locationType", p.locType, "x", coord(p.x), "y", coord(p.y),
                            "arearect", p.rect));
                }
            }
        } catch (RuntimeException e) {
            return fail("99", "范围参数错误");
        }
        JsonObject o = new JsonObject();
        o.add("locList", list);
        return ok(o);
    }

    private static JsonObject info(String title, JsonArray pics, String summary, String[] tips, String story) {
        JsonObject o = obj("title", title, "summary", summary, "story", story);
        o.add("pic", pics);
        JsonArray t = new JsonArray();
        for (String tip : tips) {
            t.add(tip);
        }
        o.add("tips", t);
        return o;
    }

    private Api.Answer locationInfo(Api.Call c) {
        Place p = get(c.p("locationId").replace("u", ""));
        if (p == null) {
            return fail("81", "没有该地点的信息");
        }
        JsonArray pics = new JsonArray();
        pics.add(pic(p.id, 1));
        pics.add(pic(p.id, 2));
        return ok(info(p.name, pics, p.summary, p.tips, p.story == null ? "" : p.story));
    }

    private Api.Answer userLocInfo(Api.Call c) {
        JsonObject p = userPoints.get(c.p("userLocId").replace("u", ""));
        if (p == null) {
            return fail("81", "没有该地点的信息");
        }
        String note = api.journeys.discript(c.p("planId"), str(p, "id"));
        String summary = str(p, "address").isEmpty() ? note : str(p, "address") + (note.isEmpty() ? "" : "\n" + note);
        return ok(info(str(p, "locationName"), new JsonArray(), summary, new String[0], ""));
    }

    private Api.Answer addUserPoint(Api.Call c) {
        if (api.accounts.user(c.user()) == null) {
            return Api.expired();
        }
        double x, y;
        try {
            x = parse(c.p("longitude"));
            y = parse(c.p("latitude"));
        } catch (RuntimeException e) {
            return fail("99", "请先在地图上选择位置");
        }
        if (c.p("locationName").trim().isEmpty()) {
            return fail("99", "请填写景点名称");
        }
        String id = api.newId();
        Place city = nearest(x, y, "2", 100);
        JsonObject p = obj("id", id, "userId", c.user(), "locationName", c.p("locationName").trim(), "locationType",
                c.p("locationType"), "x", coord(x), "y", coord(y), "address", c.p("address"), "countryName", c.p("countryName"),
                "provinceName", c.p("provinceName"), "cityName", c.p("cityName").isEmpty() && city != null ? city.name : c.p("cityName"));
        userPoints.put(id, p);
        return ok(obj("userLocId", id));
    }

    /** The reverse geocode NetWorks.getCurrentAddress asks for, in the shape its callers read ("city country"). */
    String geocode(String latlng) {
        JsonObject out = new JsonObject();
        JsonArray results = new JsonArray();
        try {
            String[] ll = latlng.split(",");
            // Only the nearest seed city within 100 km is looked up, so each result here carries
            // just formatted_address ("city country") and place_id. Google's reverse geocoding
            // returns street-level results that also carry address_components, geometry and types.
            Place city = nearest(parse(ll[1]), parse(ll[0]), "2", 100);
            if (city != null) {
                results.add(obj("formatted_address", city.name + " " + up(city, "1").name, "place_id", city.id));
            }
        } catch (RuntimeException e) {
            out.addProperty("status", "INVALID_REQUEST");
        }
        out.add("results", results);
        if (!out.has("status")) {
            out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        return out.toString();
    }

    /** The whole seed, for the map pages. */
    String seedJson() {
        JsonArray out = new JsonArray();
        for (Place p : byId.values()) {
            JsonObject o = destination(p);
            o.addProperty("parent", p.parent);
            out.add(o);
        }
        return out.toString();
    }
}
