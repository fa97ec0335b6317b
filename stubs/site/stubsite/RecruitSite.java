// Stand-in for the recruiting site's backend (https://www.recruit.example/, the app's h5_url): a small
// HTTPS server on this machine that answers the Appapi requests the app sends, with real member, job and
// captcha state. stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points the site's name here;
// its TLS certificate, naming the site, is made on the spot with the JDK's keytool. Tests start and stop it.
package stubsite;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RecruitSite {
    public static final String HOST = "www.recruit.example";
    public static final String AUTH = "qscms_auth"; // the site cookie that names a member
    private static final char[] PASS = "changeit".toCharArray();
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGMENT_RECTS = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2},
            {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};

    private final Map<String, Member> members = new HashMap<>(); // by "qscms_auth=token"
    private final Map<String, String> jobs = new HashMap<>(); // company job id -> display / closed
    private final Map<String, String> captchas = new HashMap<>(); // PHPSESSID -> code
    private final Random random = new Random();
    private ServerSocket server;

    /** One request and its reply. */
    private static class Exchange {
        String target;
        final List<String> cookies = new ArrayList<>();
        String form = "";
        String status = "200 OK";
        final List<String> headers = new ArrayList<>();
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    private static class Member {
        int utype;
        final Set<String> marks = new HashSet<>(); // "job:7", "company:3", "resume:5"
    }

    public void start() throws Exception {
        File file = new File("target/recruit-site.p12");
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "site",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(HOST));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (IOException e) {
                    // closed by stop(), or a client that went away
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** A member signed in on the site; returns the value of its qscms_auth cookie. */
    public synchronized String addMember(int utype, String... marks) {
        Member member = new Member();
        member.utype = utype;
        member.marks.addAll(List.of(marks));
        String token = UUID.randomUUID().toString();
        members.put(AUTH + "=" + token, member);
        return token;
    }

    public synchronized void addJob(String id) {
        jobs.put(id, "display");
    }

    /** display, closed, or null once deleted. */
    public synchronized String jobState(String id) {
        return jobs.get(id);
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        Exchange ex = new Exchange();
        ex.target = line(in).split(" ")[1];
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            String name = header.substring(0, header.indexOf(':')).trim();
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (name.equalsIgnoreCase("Cookie")) ex.cookies.add(value);
            if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
        }
        ex.form = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        handle(ex);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + "\r\nConnection: close\r\nContent-Type: "
                + ex.type + "\r\nContent-Length: " + ex.body.length + "\r\n");
        for (String header : ex.headers) head.append(header).append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(ex.body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private synchronized void handle(Exchange ex) throws IOException {
        String[] target = ex.target.split("\\?", 2);
        if (target[0].contains("//")) { // a sloppy path is moved to its canonical form
            ex.status = "301 Moved Permanently";
            ex.headers.add("Location: https://" + HOST + ex.target.replaceFirst("/{2,}", "/"));
            ex.body = new byte[0];
            return;
        }
        Map<String, String> p = params(target.length > 1 ? target[1] : null);
        p.putAll(params(ex.form));
        List<String> path = new ArrayList<>();
        for (String part : target[0].split("/")) {
            if (!part.isEmpty() && !part.equals("index.php")) path.add(part);
        }
        if (path.size() != 0 && path.size() != 3) { // no such page
            ex.status = "404 Not Found";
            ex.body = new byte[0];
            return;
        }
        String route = (path.size() == 3 ? path.get(1) + "/" + path.get(2) : p.get("c") + "/" + p.get("a")).toLowerCase();
        if (route.equals("ajaxcommon/url_change_mobile")) {
            reply(ex, 1, "", "https://" + HOST + "/mobile/" + p.get("type") + "/" + p.get("id"));
            return;
        }
        if (route.equals("captcha/index")) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            String session = UUID.randomUUID().toString().replace("-", "");
            captchas.put(session, code);
            ex.headers.add("Set-Cookie: PHPSESSID=" + session + "; path=/");
            ex.type = "image/png";
            ex.body = captcha(code);
            return;
        }
        String key = null;
        for (String header : ex.cookies) {
            for (String cookie : header.split(";")) {
                if (members.containsKey(cookie.trim())) key = cookie.trim();
            }
        }
        Member member = members.get(key);
        if (member == null) {
            reply(ex, 0, "请先登录", null);
            return;
        }
        switch (route) {
            case "personal/check_favor":
                reply(ex, 1, "", member.marks.contains("job:" + p.get("jobs_id")) ? 1 : 0);
                break;
            case "personal/check_focus":
                reply(ex, 1, "", member.marks.contains("company:" + p.get("id")) ? 1 : 0);
                break;
            case "ajaxpersonal/jobs_favorites":
                toggle(ex, member, 2, "job:" + p.get("jid"));
                break;
            case "ajaxpersonal/company_focus":
                toggle(ex, member, 2, "company:" + p.get("company_id"));
                break;
            case "ajaxcompany/resume_favor":
                toggle(ex, member, 1, "resume:" + p.get("rid"));
                break;
            case "members/switch_utype":
                if (!"1".equals(p.get("utype")) && !"2".equals(p.get("utype"))) {
                    reply(ex, 0, "会员类型错误", null);
                    break;
                }
                member.utype = Integer.parseInt(p.get("utype"));
                String token = UUID.randomUUID().toString();
                members.remove(key);
                members.put(AUTH + "=" + token, member);
                ex.headers.add("Set-Cookie: " + AUTH + "=" + token + "; path=/");
                ex.headers.add("Set-Cookie: PHPSESSID=" + UUID.randomUUID() + "; path=/");
                reply(ex, 1, "切换成功", null);
                break;
            case "company/jobs_display":
            case "company/jobs_close":
            case "company/jobs_delete":
                String id = p.get("id");
                if (!jobs.containsKey(id)) {
                    reply(ex, 0, "职位不存在", null);
                } else if (route.endsWith("delete")) {
                    jobs.remove(id);
                    reply(ex, 1, "删除成功", null);
                } else {
                    jobs.put(id, route.endsWith("display") ? "display" : "closed");
                    reply(ex, 1, "设置成功", null);
                }
                break;
            default:
                reply(ex, 0, "未知请求", null);
        }
    }

    /** A favourite of a personal (utype 2) or company (utype 1) member, added or removed. */
    private void toggle(Exchange ex, Member member, int utype, String mark) {
        if (member.utype != utype) {
            reply(ex, 0, utype == 2 ? "请切换个人会员" : "请切换企业会员", null);
        } else if (member.marks.add(mark)) {
            reply(ex, 1, "收藏成功！", null);
        } else {
            member.marks.remove(mark);
            reply(ex, 1, "取消收藏成功！", null);
        }
    }

    private static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(Exchange ex, int status, String msg, Object data) {
        ex.body = new JSONObject().fluentPut("status", status).fluentPut("msg", msg).fluentPut("data", data)
                .toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    /** The code drawn as seven-segment digits, black on white. */
    private static byte[] captcha(String code) throws IOException {
        BufferedImage image = new BufferedImage(18 * code.length() + 4, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, 0xFFFFFF);
        }
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 0) continue;
                int[] r = SEGMENT_RECTS[s];
                for (int x = 0; x < r[2]; x++) {
                    for (int y = 0; y < r[3]; y++) image.setRGB(4 + 18 * i + r[0] + x, 2 + r[1] + y, 0);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
