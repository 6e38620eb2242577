/*
 * Stand-in for the app's portal server, for local runs and tests: the data folder
 * (portal.properties, papers/<id>/, icons/) and the documents built from it (user config,
 * package, hot-site list), in the formats the app's ConfigParser reads.
 */
package portal;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalData {
    final File dir;
    private final Properties props = new Properties();

    public PortalData(File dir) throws IOException {
        this.dir = dir;
        try (Reader in = new InputStreamReader(
                Files.newInputStream(new File(dir, "portal.properties").toPath()), StandardCharsets.UTF_8)) {
            props.load(in);
        }
    }

    /** A property with ${portal} and ${news} replaced; "" when absent. */
    public String get(String key) {
        return expand(props.getProperty(key, ""));
    }

    public String expand(String s) {
        return s.replace("${portal}", props.getProperty("base.portal", "http://portal.example"))
                .replace("${news}", props.getProperty("base.news", "http://news.example"));
    }

    public List<String> list(String key) {
        List<String> out = new ArrayList<String>();
        for (String s : get(key).split(",")) {
            if (s.trim().length() > 0) {
                out.add(s.trim());
            }
        }
        return out;
    }

    public String paper(String id, String field) {
        return get("paper." + id + "." + field);
    }

    public boolean isPaper(String id) {
        return id != null && list("papers").contains(id);
    }

    public boolean isFree(String id) {
        return "3".equals(paper(id, "fee"));
    }

    /** The city id for a phone number: the first city with a matching prefix, else city.default. */
    public String cityFor(String mdn) {
        for (String c : list("cities")) {
            for (String prefix : list("city." + c + ".mdn")) {
                if (mdn != null && mdn.startsWith(prefix)) {
                    return c;
                }
            }
        }
        return get("city.default");
    }

    /** Papers shown in a city: its own and the nationwide ones. */
    public List<String> papersFor(String city) {
        List<String> out = new ArrayList<String>();
        for (String p : list("papers")) {
            if (paper(p, "city").equals(get("city." + city + ".name")) || paper(p, "prov").equals("\u5168\u56fd")) {
                out.add(p);
            }
        }
        return out;
    }

    public String ppakVersion(String city) {
        return get("ppak.version") + "_" + city;
    }

    /** The paper body with its URLs expanded, or null. */
    public String paperXml(String id) throws IOException {
        File f = new File(dir, "papers/" + id + "/paper.xml");
        return f.isFile() ? expand(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
    }

    /** The text of a paper XML element (VER, VER_HEADER, DATE), quotes stripped; "" when absent. */
    public String paperField(String id, String tag) throws IOException {
        String xml = paperXml(id);
        Matcher m = Pattern.compile("<" + tag + ">'?([^<']*)'?</" + tag + ">").matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1) : "";
    }

    private static String text(String tag, String value) {
        return "<" + tag + ">'" + value + "'</" + tag + ">";
    }

    /** User config (BMNP/USER_INFO, BASE_INFO, SUBSCRIBE, LOCAL, RECOM). */
    public String userConfig(String mdn, String seque, String city, boolean registered, Collection<String> paid) {
        String prov = get("city." + city + ".prov");
        String name = get("city." + city + ".name");
        StringBuilder b = new StringBuilder("<BMNP>");
        b.append("<USER_INFO>").append(text("MDN", mdn)).append(text("SEQUE", seque)).append(text("PROV", prov))
                .append(text("CITY", name)).append("<PROVIDER>").append(get("user.provider")).append("</PROVIDER>")
                .append("<ISREGISTER>").append(registered ? 1 : -1).append("</ISREGISTER></USER_INFO>");
        b.append("<BASE_INFO>").append(text("WAP_ADDRESS", get("register.wap")))
                .append(text("UCWAP_ADDRESS", get("register.ucwap"))).append(text("GSM_SMS", get("sms.recommend")))
                .append(text("UGSM_SMS", "")).append(text("CDMA_SMS", "")).append(text("GSM_CODE", ""))
                .append(text("UGSM_CODE", "")).append(text("CDMA_CODE", ""))
                .append(text("FORBID_RECOM_SMS", get("sms.forbidRecom"))).append(text("OTHER_NET_SMS", get("sms.otherNet")))
                .append("</BASE_INFO>");
        List<String> subs = new ArrayList<String>();
        for (String p : list("papers")) {
            if (paid.contains(p)) {
                subs.add(p);
            }
        }
        b.append("<SUBSCRIBE id='1' count='").append(subs.size()).append("' form='list'>");
        for (String p : subs) {
            b.append("<PAPER item_id='").append(p).append("' status='1' updatetime='")
                    .append(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .append("' feeType='").append(paper(p, "fee")).append("' cancleSMS='").append(paper(p, "cancleSms"))
                    .append("' ServiceCode='").append(paper(p, "serviceCode")).append("'></PAPER>");
        }
        b.append("</SUBSCRIBE>");
        b.append("<LOCAL id='1' form='list'>").append(text("PROV", prov)).append(text("CITY", name)).append("</LOCAL>");
        List<String> papers = papersFor(city);
        b.append("<RECOM id='1' count='").append(list("classes").size()).append("'>");
        for (String c : list("classes")) {
            List<String> ids = new ArrayList<String>();
            for (String p : papers) {
                if (paper(p, "class").equals(c)) {
                    ids.add(p);
                }
            }
            b.append("<RITEM form='icon'>").append(text("RNAME", get("class." + c + ".name")))
                    .append(text("LOGO", get("base.portal") + "/freewap12/icon/" + c + ".png"))
                    .append("<IDENT name='").append(c).append("' count='").append(ids.size()).append("'>");
            for (String p : ids) {
                b.append(text("ITEM_ID", p));
            }
            b.append("</IDENT></RITEM>");
        }
        return b.append("</RECOM></BMNP>").toString();
    }

    /** Package (BMNP/PPAK: VER, CLASS, ALL) for a city. */
    public String ppak(String city) {
        StringBuilder b = new StringBuilder("<BMNP><PPAK>").append(text("VER", ppakVersion(city)));
        b.append("<CLASS id='1' count='").append(list("classes").size()).append("' cols='0'>");
        for (String c : list("classes")) {
            b.append("<CITEM form='icon'>").append(text("IDENT", c)).append(text("NAME", get("class." + c + ".name")))
                    .append(text("LOGO", get("base.portal") + "/freewap12/icon/" + c + ".png")).append("</CITEM>");
        }
        b.append("</CLASS>");
        List<String> papers = papersFor(city);
        b.append("<ALL id='1' count='").append(papers.size()).append("'>");
        int sn = 0;
        for (String p : papers) {
            b.append("<PAPER item_id='").append(p).append("' subscribe='").append(paper(p, "subscribeSms"))
                    .append("' cancle='").append(paper(p, "cancleSms")).append("' send='").append(paper(p, "serviceCode"))
                    .append("'>").append("<SN>").append(++sn).append("</SN>").append(text("IDENT", paper(p, "class")))
                    .append(text("NAME", paper(p, "name"))).append(text("PROV", paper(p, "prov")))
                    .append(text("CITY", paper(p, "city"))).append(text("PRICE", paper(p, "price")))
                    .append(text("INTRO_INFO", paper(p, "intro")))
                    .append(text("IMG", get("base.news") + "/freewap12/paper/" + p + "/logo.png")).append("</PAPER>");
        }
        return b.append("</ALL></PPAK></BMNP>").toString();
    }

    /** Hot-site list (AD/ALL/WEBSITE), or null when there is none. */
    public String ads() {
        List<String> ads = list("ads");
        if (ads.isEmpty()) {
            return null;
        }
        StringBuilder b = new StringBuilder("<AD><ALL count='").append(ads.size()).append("'>");
        for (String a : ads) {
            b.append("<WEBSITE id='").append(a).append("' name='").append(get("ad." + a + ".name")).append("'>")
                    .append(text("URL", get("ad." + a + ".url"))).append(text("INFO", get("ad." + a + ".info")))
                    .append("</WEBSITE>");
        }
        return b.append("</ALL></AD>").toString();
    }
}
