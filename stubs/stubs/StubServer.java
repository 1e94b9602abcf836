// Stand-in for the app's server (FJServlet, tctj), the operator's login pages and the WAP sites, not the real services.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * One HTTP server on 127.0.0.1 that the emulator reaches as its HTTP proxy. FJServlet and tctj
 * paths answer the app's XML commands from the rows of stubs/data.txt and the state kept here;
 * /op/ serves the operator's pages, /stub/state and /stub/set the state, anything else the WAP site.
 */
public final class StubServer implements HttpHandler {
    static final String OP = "http://wap.operator.example/op/";
    static final String WAP = "http://wap.tariff.example/";
    static final String CREDENTIALS = "?phone=$[phoneNumber]&pwd=$[passWordNum]";
    static volatile StubServer current;

    private final Map<String, Map<String, String[]>> data = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Map<String, String> tans = new HashMap<>();
    private final Map<String, Integer> wrong = new HashMap<>();
    private int tansCount;
    private int uidCount;
    /** The fields of every command received, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private String phone;
    private String lastTried;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8642));
    }

    /** Starts a server with fresh data on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.data", "stubs/data.txt")), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s*\\|\\s*");
            if (f.length > 1 && !f[0].startsWith("#")) {
                s.data.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], f);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.start();
        current = s;
        System.out.println("stand-in server on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Called by the SMS stand-in: records the message; a reset keyword sets a new password. */
    public static void sms(String to, String text) {
        StubServer s = current;
        if (s != null) {
            synchronized (s) {
                s.event("sms to " + to + ": " + text);
                String[] r = s.row("reset", to);
                String[] acc = s.row("account", s.lastTried);
                Matcher m = Pattern.compile(r == null ? "" : r[2] + "\\s*(\\d{6})", Pattern.CASE_INSENSITIVE).matcher(text.trim());
                if (r != null && acc != null && m.matches()) {
                    acc[2] = m.group(1);
                    s.event("password of " + s.lastTried + " reset");
                }
            }
        }
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] in = readAll(x.getRequestBody());
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            if (path.endsWith("/bizcontrol/FJServlet") || path.endsWith("/tctjcontrol/tctj.htm")) {
                command(x, in);
            } else if (path.equals("/stub/state")) {
                send(x, 200, "text/plain; charset=utf-8", state());
            } else if (path.equals("/stub/set")) {
                q.forEach((k, v) -> row("version", k)[2] = v);
                send(x, 200, "text/plain; charset=utf-8", state());
            } else if (path.equals("/stub/stop")) {
                // The app's next request then fails as on a dead network.
                send(x, 200, "text/plain; charset=utf-8", "stopped\n");
                new Thread(this::stop).start();
            } else if (path.startsWith("/op/")) {
                operator(x, path, q);
            } else {
                q.putAll(form(new String(in, StandardCharsets.UTF_8)));
                wap(x, path, q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", e.toString());
        }
    }

    // ---- the app's server ----

    private void command(HttpExchange x, byte[] body) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && !n.getTextContent().isEmpty()) {
                    q.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            q.put("Error", e.toString());
        }
        String type = q.getOrDefault("MsgType", "?");
        requests.add(q);
        String shown = q.toString().replaceAll("(?<=[{ ])Content=[^,}]*", "Content=<" + q.getOrDefault("Content", "").length() + " chars>");
        System.out.println("> " + type + " " + shown);
        String answer;
        try {
            answer = answer(type, q);
        } catch (IOException | RuntimeException e) {
            System.out.println("! " + e);
            answer = reply(type, 1, "1218");
        }
        boolean gzip = send(x, 200, "text/xml; charset=UTF-8", answer);
        String shortAnswer = answer.substring(answer.indexOf("<response>"));
        System.out.println("< " + type + (gzip ? " [gzip] " : " ") + (shortAnswer.length() > 300
                ? shortAnswer.substring(0, 300) + "... (" + answer.length() + " chars)" : shortAnswer));
    }

    private String answer(String type, Map<String, String> q) throws IOException {
        String pid = q.get("PID");
        String brand = q.get("Brand");
        String region = regionError(q);
        boolean login = region == null && "true".equals(row("province", pid)[3]);
        // The account: the one logged in, else (where no login is needed) the first of the city.
        String[] acc = phone != null ? row("account", phone) : null;
        for (String[] a : rows("account")) {
            acc = acc == null && !login && a[3].equals(pid) && a[4].equals(q.get("CITYID")) ? a : acc;
        }
        switch (type) {
        case "Init":
            if ("true".equals(q.get("IsInstall"))) {
                event("first run, IMEI " + q.getOrDefault("IMEI", "-"));
            }
            if (region != null) {
                return reply(type, 1, region);
            }
            String[] reset = rows("reset").iterator().next();
            return reply(type, 0, "0", t("UID", q.getOrDefault("UID", "U" + (10000 + ++uidCount))), t("NeedPassword", login),
                    login ? e("LogIn", landing("1", OP + "login" + CREDENTIALS)) : "",
                    e("GetPassword", t("Type", "SMS"), t("SmsPort", reset[1]), t("SmsContent", reset[3])),
                    lists(brand, pid), home(q));
        case "ReLoad":
            return region != null ? reply(type, 1, region) : reply(type, 0, "0", home(q));
        case "VersionUpdate":
            String client = row("version", "client")[2];
            String dataVersion = row("version", "data")[2];
            String version = q.getOrDefault("ClientVersion", "");
            if (compare(client, version.substring(version.lastIndexOf('_') + 1)) > 0) {
                return reply(type, 0, "1305", t("URL", WAP + "download?v=" + client + "&cid=$[CID]&ua=$[UA]"));
            }
            if (!dataVersion.equals(q.get("DataVersion"))) {
                return reply(type, 0, "2021", t("DataVersion", dataVersion), region != null ? "" : lists(brand, pid) + home(q),
                        t("versionDesc", "资费数据已更新到第" + dataVersion + "版"));
            }
            return reply(type, 0, "1304");
        case "QueryCmdInfo":
            String cmd = q.getOrDefault("CmdName", "");
            if (!cmd.matches("balance|usage|gprs|plan")) {
                return reply(type, 1, "1406");
            }
            if (login && !cmd.equals("plan")) {
                String id = "T" + ++tansCount;
                tans.put(id, cmd);
                return reply(type, 0, "0", landing("1", OP + "account" + CREDENTIALS), t("TansId", id));
            }
            return acc == null ? reply(type, 1, "1216", component(cmd, login ? "请先登录掌上营业厅" : "本地区暂无账户数据")) : reply(type, 0, "0", result(cmd, acc));
        case "TplMatch":
            cmd = tans.remove(q.getOrDefault("TansId", ""));
            if (cmd == null) {
                return reply(type, 1, "1223");
            }
            if (q.containsKey("HttpError")) {
                return reply(type, 1, "1229", component(cmd, "营业厅连接失败"));
            }
            String page = content(q);
            acc = operatorAccount(page);
            if (acc == null) {
                return page.contains("密码错误") ? reply(type, 1, "2031", component(cmd, "服务密码错误,请重新登录"))
                        : reply(type, 1, "1216", component(cmd, "营业厅未返回账户信息"));
            }
            return reply(type, 0, "0", result(cmd, acc));
        case "LoginValidate":
            page = content(q);
            acc = operatorAccount(page);
            if (acc == null) {
                return reply(type, 1, page.contains("密码错误") ? "2031" : "1216");
            }
            if ("1".equals(q.get("Step"))) {
                return reply(type, 0, "0", landing("2", OP + "account" + CREDENTIALS));
            }
            phone = acc[1];
            event("login " + phone);
            return reply(type, 0, "3040");
        case "DataSync":
            if (!q.containsKey("YYTCID") && !q.containsKey("GTCID")) {
                return reply(type, 0, "0");
            }
            String[] y = plan("yytc", q.get("YYTCID"), brand, pid);
            String[] g = plan("gprs", q.get("GTCID"), brand, pid);
            if (region != null || y == null || g == null) {
                return reply(type, 1, region != null ? region : "1101");
            }
            if (acc == null) {
                return reply(type, 1, "1216");
            }
            acc[5] = brand;
            acc[6] = y[1];
            acc[7] = g[1];
            event("plans of " + acc[1] + ": " + y[3] + ", " + g[3]);
            return reply(type, 0, "2056");
        case "FeedBack":
            String text = URLDecoder.decode(q.getOrDefault("FeedBackContent", ""), "UTF-8").trim();
            if (text.isEmpty()) {
                return reply(type, 1, "1218");
            }
            event("feedback from " + q.getOrDefault("MSISDN", "-") + ": " + text);
            return reply(type, 0, "0");
        case "GetHelpMessage":
        case "LoadPage":
            String name = type.equals("LoadPage") ? q.getOrDefault("UINAME", "") : "help";
            page = name.equals("notice") && region == null ? notice(brand, pid) : page(row("page", name));
            return page == null ? reply(type, 1, "2096") : reply(type, 0, "0", page, type.equals("LoadPage") ? t("ValidityTime", 1) : "");
        case "Recommend":
            if (q.containsKey("wapTimes")) {
                event("recommended sites opened " + q.get("wapTimes") + " times");
            }
            StringBuilder sites = new StringBuilder();
            for (String[] s : rows("site")) {
                sites.append(actionRow(s[2], action("openurl", s[3])));
            }
            return reply(type, 0, "0", e("Page", t("Text", "网站推荐"), e("Components", sites.toString())),
                    t("NetVersion", row("version", "net")[2]));
        case "SeachMobileInfo":
            String number = q.getOrDefault("PhoneNum", "");
            if (!number.matches("\\d{3,}")) {
                return reply(type, 1, "1218");
            }
            String[] best = null;
            for (String[] p : rows("prefix")) {
                best = number.startsWith(p[1]) && (best == null || p[1].length() > best[1].length()) ? p : best;
            }
            return reply(type, 0, "0", e("UI", e("Components", label("号码:" + number),
                    label(best == null ? "未找到该号码的归属地" : "归属地:" + best[2] + " " + best[3]),
                    best == null ? "" : label("运营商:" + best[4]))));
        case "Tariff":
            StringBuilder list = new StringBuilder();
            for (String b : rows("brand").stream().map(r -> r[1]).sorted((a, c) -> a.equals(brand) ? -1 : c.equals(brand) ? 1 : 0)
                    .toArray(String[]::new)) {
                List<String> plans = new ArrayList<>();
                for (String[] p : plans("yytc", b, pid)) {
                    plans.add(p[3] + "," + p[1]);
                }
                list.append(plans.isEmpty() ? "" : e("Item", t("Brand", b), t("Datainfo", base64(String.join(";", plans)))));
            }
            return reply(type, 0, "1300", e("DataList", list.toString()));
        case "TariffCompare":
            String[] a = row("yytc", q.get("YYTC_A_ID"));
            String[] b = row("yytc", q.get("YYTC_B_ID"));
            if (a == null || b == null) {
                return reply(type, 1, "1223");
            }
            boolean wide = !"False".equals(q.get("isWidthScreen"));
            return reply(type, 0, "1300", e("CRestultList", compareRow("类型", "套餐内", "套餐内", "套餐外", "套餐外"),
                    compareRow("名称", a[3], b[3], null, null),
                    compareRow("月费", ",月费" + a[4] + "元", ",月费" + b[4] + "元", null, null),
                    compareRow("通话", "含" + a[5] + "分钟", "含" + b[5] + "分钟", wide ? a[6] + "元/分钟" : null, wide ? b[6] + "元/分钟" : null),
                    acc == null ? "" : compareRow("按您本月" + acc[9] + "分钟", "约" + money(cost(a, acc[9])) + "元",
                            "约" + money(cost(b, acc[9])) + "元", null, null)));
        case "recommend":
            if (acc == null) {
                return reply(type, 1, "1216");
            }
            String advice = advice("yytc", q.getOrDefault("YYTCID", acc[6]), brand, pid, acc[9], "RecommendYYTC", "RecommendYYTCJS")
                    + advice("gprs", q.getOrDefault("GTCID", acc[7]), brand, pid, acc[10], "RecommendGPRSTC", "RecommendGPRSJS");
            return advice.isEmpty() ? reply(type, 0, "1300", t("State", 1))
                    : reply(type, 0, "1300", t("State", 0), advice,
                            t("RecommendReason", "按您本月通话" + acc[9] + "分钟、流量" + acc[10] + "MB计算"));
        default:
            return reply(type, 1, "1218");
        }
    }

    /** Null when the request's carrier, province, city and brand are known, else the error status. */
    private String regionError(Map<String, String> q) {
        String[] city = row("city", q.get("CITYID"));
        if (!"CMCC".equals(q.get("Carrier"))) {
            return "1228";
        }
        if (row("province", q.get("PID")) == null || city == null || !city[2].equals(q.get("PID"))) {
            return "1211";
        }
        return row("brand", q.get("Brand")) == null ? "1221" : null;
    }

    private List<String[]> plans(String kind, String brand, String pid) {
        List<String[]> out = new ArrayList<>();
        for (String[] p : rows(kind)) {
            if ((p[2].equals("*") || p[2].equals(brand)) && (p[7].equals("*") || (" " + p[7] + " ").contains(" " + pid + " "))) {
                out.add(p);
            }
        }
        return out;
    }

    private String[] plan(String kind, String id, String brand, String pid) {
        return plans(kind, brand, pid).contains(row(kind, id)) ? row(kind, id) : null;
    }

    private String lists(String brand, String pid) {
        StringBuilder y = new StringBuilder();
        StringBuilder g = new StringBuilder();
        for (String[] p : plans("yytc", brand, pid)) {
            y.append(e("YYTC", t("YYTCID", p[1]), t("YYTCName", p[3]), t("YYTCFIntro", intro(p, "分钟"))));
        }
        for (String[] p : plans("gprs", brand, pid)) {
            g.append(e("GPRS", t("GTCID", p[1]), t("GPRSTCName", p[3]), t("GPRSTCIntro", intro(p, "MB"))));
        }
        return e("YYTCList", y.toString()) + e("GPRSList", g.toString());
    }

    private static String intro(String[] p, String unit) {
        return "月费" + p[4] + "元,含" + p[5] + unit + ",超出" + p[6] + "元/" + unit;
    }

    /** The home page of a region and brand: queried labels and items, then actions. */
    private String home(Map<String, String> q) {
        String place = row("province", q.get("PID"))[2] + " " + row("city", q.get("CITYID"))[3] + " " + row("brand", q.get("Brand"))[2];
        return e("Page", t("Text", "资费通"), t("Layout", "auto"), e("Components", label(place),
                query("Label", "话费余额", "balance", true), query("Label", "本月通话", "usage", true),
                query("Label", "本月流量", "gprs", true), query("ListItem", "当前套餐", "plan", false),
                actionRow("查询当前资费状态", action("showdetailscheme"), t("Change", "True")),
                actionRow("套餐比一比", action("showdetailpage")),
                actionRow("当前套餐详情", action("showdetailTariff")),
                actionRow("本地套餐一览", e("Action", t("Method", "showdetail"), e("Param", plansPage(q.get("Brand"), q.get("PID"))))),
                actionRow("短信查余额", action("sendsms", "10086", "YE", "发送短信YE到10086查询余额?")),
                actionRow("资费公告", action("loadpage", "notice")),
                actionRow("使用指南", action("loadpage", "guide")),
                actionRow("网站推荐", action("showdetailtj")),
                actionRow("话费充值", action("showdetailcz")),
                actionRow("资费论坛", action("openurl", WAP + "?f=j2me_page&provinceid=$[PID]")),
                actionRow("资费新闻", action("openurl2", WAP + "news"))));
    }

    /** A row that takes the focus and runs its action on FIRE. */
    private static String actionRow(String text, String... action) {
        return e("ListItem", t("Text", text), t("Force", "True"), String.join("", action));
    }

    /** The voice plans of a brand, as a page embedded in a showdetail action, with a bottom-bar button. */
    private String plansPage(String brand, String pid) {
        StringBuilder lines = new StringBuilder();
        for (String[] p : plans("yytc", brand, pid)) {
            lines.append(e("MulText", t("Text", p[3] + ":" + intro(p, "分钟"))));
        }
        return e("Page", t("Text", "本地套餐一览"), e("Components", lines.toString()), e("Button", t("Text", "比一比"), action("showdetailpage")));
    }

    private static String query(String kind, String text, String cmd, boolean onLoad) {
        // Force: the row takes the focus, so FIRE runs its query again.
        return e(kind, t("Text", text), t("Force", "True"), e("Command", e("WapCmd", t("CmdName", cmd))), onLoad ? t("Event", "OnLoad") : "");
    }

    private static String action(String method, String... params) {
        StringBuilder p = new StringBuilder(t("Method", method));
        for (String s : params) {
            p.append(t("Param", s));
        }
        return e("Action", p.toString());
    }

    /** The answer to a query command from an account row: a Label, or a ListItem for "plan". */
    private String result(String cmd, String[] acc) {
        String[] y = row("yytc", acc[6]);
        String[] g = row("gprs", acc[7]);
        switch (cmd) {
        case "balance":
            return component(cmd, "话费余额:" + acc[8] + "元");
        case "usage":
            return component(cmd, "本月通话:" + acc[9] + "分钟,套餐内" + y[5] + "分钟");
        case "gprs":
            int left = Math.max(0, Integer.parseInt(g[5]) - Integer.parseInt(acc[10]));
            return component(cmd, "本月流量:" + acc[10] + "MB,剩余" + left + "MB")
                    + t("Data", "GprsUsed," + Integer.parseInt(acc[10]) * 1024 + ",GprsBalance," + left * 1024);
        default:
            return component(cmd, "当前套餐:" + y[3] + "," + g[3]);
        }
    }

    private static String component(String cmd, String text) {
        return e("Components", e(cmd.equals("plan") ? "ListItem" : "Label", t("Text", text)));
    }

    private static String label(String text) {
        return e("Label", t("Text", text));
    }

    private static String landing(String step, String url) {
        return t("IsLand", "true") + t("LandUrl", url) + t("LandMethod", "GET") + t("Step", step);
    }

    /** The operator page sent back in Content (Base64, gzip when Zip is true), as text. */
    private static String content(Map<String, String> q) throws IOException {
        byte[] b = Base64.getMimeDecoder().decode(q.getOrDefault("Content", ""));
        return new String("true".equals(q.get("Zip")) ? readAll(new GZIPInputStream(new ByteArrayInputStream(b))) : b, StandardCharsets.UTF_8);
    }

    private String[] operatorAccount(String page) {
        Matcher m = Pattern.compile("号码:(\\d+)").matcher(page);
        return m.find() ? row("account", m.group(1)) : null;
    }

    private static String compareRow(String dim, String an, String bn, String aw, String bw) {
        return e("row", t("DIM", base64(dim)), t("YYTC_A_TN", base64(an)), t("YYTC_B_TN", base64(bn)),
                aw == null ? "" : t("YYTC_A_TW", base64(aw)), bw == null ? "" : t("YYTC_B_TW", base64(bw)));
    }

    private static double cost(String[] plan, String used) {
        return Double.parseDouble(plan[4]) + Math.max(0, Integer.parseInt(used) - Integer.parseInt(plan[5])) * Double.parseDouble(plan[6]);
    }

    private static String money(double d) {
        return String.format("%.2f", d);
    }

    /** The cheapest plan for this use, as Recommend* fields, or "" when the current one is cheapest. */
    private String advice(String kind, String currentId, String brand, String pid, String used, String name, String js) {
        String[] now = row(kind, currentId);
        String[] best = now;
        for (String[] p : plans(kind, brand, pid)) {
            best = best == null || cost(p, used) < cost(best, used) ? p : best;
        }
        if (best == null || best == now) {
            return "";
        }
        return t(name, best[3]) + t(name + "ID", best[1]) + t(js, "预计每月" + money(cost(best, used)) + "元"
                + (now == null ? "" : ",比现在省" + money(cost(now, used) - cost(best, used)) + "元"));
    }

    private String page(String[] r) {
        if (r == null) {
            return null;
        }
        StringBuilder lines = new StringBuilder();
        for (int i = 3; i < r.length; i++) {
            lines.append(e("MulText", t("Text", r[i])));
        }
        return e("Page", t("Text", r[2]), e("Components", lines.toString()));
    }

    private String notice(String brand, String pid) {
        List<String> r = new ArrayList<>(Arrays.asList("page", "notice", row("province", pid)[2] + row("brand", brand)[2] + "资费公告"));
        for (String kind : new String[] {"yytc", "gprs"}) {
            for (String[] p : plans(kind, brand, pid)) {
                r.add(p[3] + ":" + intro(p, kind.equals("yytc") ? "分钟" : "MB"));
            }
        }
        return page(r.toArray(new String[0]));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    // ---- the operator's pages and the WAP site (WML) ----

    private void operator(HttpExchange x, String path, Map<String, String> q) throws IOException {
        String[] acc = row("account", q.get("phone"));
        lastTried = q.get("phone");
        String body;
        if (acc == null) {
            body = "号码不存在";
        } else if (!acc[2].equals(q.get("pwd"))) {
            event("wrong password for " + acc[1] + " (" + wrong.merge(acc[1], 1, Integer::sum) + ")");
            body = "密码错误";
        } else if (path.equals("/op/login")) {
            body = "登录成功<br/>号码:" + acc[1] + "<br/><a href=\"account?phone=" + acc[1] + "&amp;pwd=" + acc[2] + "\">我的账户</a>";
        } else {
            body = "号码:" + acc[1] + "<br/>余额:" + acc[8] + "元<br/>通话:" + acc[9] + "分钟<br/>流量:" + acc[10]
                    + "MB<br/>套餐:" + row("yytc", acc[6])[3] + "," + row("gprs", acc[7])[3];
        }
        wml(x, "掌上营业厅", body);
    }

    private void wap(HttpExchange x, String path, Map<String, String> q) throws IOException {
        StringBuilder body = new StringBuilder();
        if (path.equals("/")) {
            String[] p = row("province", q.get("provinceid"));
            body.append("欢迎").append(p == null ? "" : "来自" + p[2] + "的").append("用户<br/>")
                    .append("<a href=\"/news\">资费新闻</a><br/><a href=\"/form\">留言板</a><br/>")
                    .append("<a href=\"/archive\">往期新闻</a><br/><a href=\"/rates.xls\">资费表下载</a>");
        } else if (path.equals("/rates.xls")) {
            StringBuilder table = new StringBuilder();
            for (String[] p : rows("yytc")) {
                table.append(p[3]).append('\t').append(p[4]).append('\n');
            }
            send(x, 200, "application/vnd.ms-excel", table.toString());
            return;
        } else if (path.equals("/news") || path.equals("/archive")) {
            if (path.equals("/archive")) {
                // The archive is slow to build: long enough for the browser's 停止 to be pressed.
                sleep(3000);
            }
            for (String[] n : rows("news")) {
                body.append(esc(n[2])).append("<br/>");
            }
            for (String ev : events) {
                body.append(ev.startsWith("post ") ? "留言:" + esc(ev.substring(5)) + "<br/>" : "");
            }
            body.append("<a href=\"/\">首页</a>");
        } else if (path.equals("/fees.png")) {
            // A bar per voice plan, as high as its monthly fee.
            List<String[]> plans = new ArrayList<>(rows("yytc"));
            java.awt.image.BufferedImage chart = new java.awt.image.BufferedImage(6 * plans.size(), 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = chart.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, chart.getWidth(), 32);
            g.setColor(new java.awt.Color(0x2060C0));
            for (int i = 0; i < plans.size(); i++) {
                int h = 2 + Integer.parseInt(plans.get(i)[4]) * 30 / 90;
                g.fillRect(6 * i + 1, 32 - h, 4, h);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(chart, "png", png);
            send(x, 200, "image/png", png.toByteArray());
            return;
        } else if (path.equals("/form")) {
            // The plan list starts at the logged-in account's voice plan, else at 全球通58套餐.
            String[] acc = phone == null ? null : row("account", phone);
            String chosen = acc == null ? "111" : acc[6];
            body.append("<img src=\"/fees.png\" alt=\"月费一览\"/><br/>留言:<input name=\"msg\" title=\"留言\"/><br/>套餐:<select name=\"plan\">");
            for (String[] p : rows("yytc")) {
                body.append("<option value=\"").append(p[1]).append(p[1].equals(chosen) ? "\" selected=\"selected\">" : "\">")
                        .append(p[3]).append("</option>");
            }
            body.append("</select><br/><anchor>提交<go href=\"/echo\" method=\"post\"><postfield name=\"msg\" value=\"$(msg)\"/>")
                    .append("<postfield name=\"plan\" value=\"$(plan)\"/></go></anchor>");
        } else if (path.equals("/echo")) {
            event("post " + q.getOrDefault("msg", ""));
            body.append("您提交了:<br/>");
            q.forEach((k, v) -> body.append(esc(k)).append("=").append(esc(v)).append("<br/>"));
            body.append("<a href=\"/news\">查看留言</a>");
        } else {
            send(x, 404, "text/plain", "not found");
            return;
        }
        wml(x, "资费论坛", body.toString());
    }

    private void wml(HttpExchange x, String title, String body) throws IOException {
        send(x, 200, "text/vnd.wap.wml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
                + "<wml><card id=\"main\" title=\"" + title + "\"><p>" + body + "</p></card></wml>");
    }

    // ---- state, rows, XML and HTTP helpers ----

    private String state() {
        StringBuilder s = new StringBuilder("logged in: " + phone + "\n");
        for (String kind : new String[] {"version", "account"}) {
            for (String[] r : rows(kind)) {
                s.append(String.join(" | ", r)).append('\n');
            }
        }
        for (String ev : events) {
            s.append(ev).append('\n');
        }
        return s.toString();
    }

    private void event(String line) {
        events.add(line);
        System.out.println("* " + line);
    }

    private String[] row(String kind, String id) {
        return data.getOrDefault(kind, Collections.emptyMap()).get(id);
    }

    private Collection<String[]> rows(String kind) {
        return data.getOrDefault(kind, Collections.emptyMap()).values();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static String reply(String type, int ret, String status, String... payload) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + t("MsgType", type) + t("Return", ret) + t("Status", status)
                + String.join("", payload) + "</response>";
    }

    private static String t(String name, Object text) {
        return "<" + name + ">" + esc(String.valueOf(text)) + "</" + name + ">";
    }

    private static String e(String name, String... children) {
        return "<" + name + ">" + String.join("", children) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        return out.toByteArray();
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends text as UTF-8, gzipped when the client accepts gzip and it is over 1 KB; true if gzipped. */
    private static boolean send(HttpExchange x, int code, String type, String text) throws IOException {
        return send(x, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        String accept = x.getRequestHeaders().getFirst("Accept-Encoding");
        boolean gzip = accept != null && accept.contains("gzip") && b.length > 1024;
        if (gzip) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(out)) {
                z.write(b);
            }
            b = out.toByteArray();
            x.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
        return gzip;
    }
}
