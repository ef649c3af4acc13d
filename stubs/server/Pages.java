// The app's server, a working replacement used by the tests and the start command: pages, files and uploads.
package server;

import com.google.gson.JsonObject;

/**
 * The non-JSON URLs: the protocol and income help web pages, stored files, the update
 * file, and the upload endpoint of the Tencent upload replacement.
 */
final class Pages {

    private Pages() {
    }

    /** The answer for a page/file URL, or null when the path is an API call. */
    static AppServer.Reply serve(AppServer s, Api.Req r) {
        if (r.path.startsWith("files/")) {
            Model.StoredFile f = s.files.get(r.path.substring("files/".length()));
            return f == null ? notFound() : new AppServer.Reply(200, f.contentType, f.bytes);
        }
        switch (r.path) {
            case "upload": return upload(s, r);
            case "download/heydo.apk": return new AppServer.Reply(200, "application/vnd.android.package-archive", s.apkBytes);
            case "protocol.html": return AppServer.Reply.html(protocol());
            case "help/income.html": return AppServer.Reply.html(incomeHelp(s));
            default: return null;
        }
    }

    /**
     * POST upload?bucket=..&sign=..&file=name with the bytes as body: 200 {"url": ...} when the
     * sign was issued by image/sign, else 403.
     */
    private static AppServer.Reply upload(AppServer s, Api.Req r) {
        if (!"POST".equals(r.method)) {
            return AppServer.Reply.json(405, Api.fail(1004, "请用POST上传"));
        }
        String sign = r.str("sign");
        if (sign == null || !s.uploadSigns.contains(sign)) {
            return AppServer.Reply.json(403, Api.fail(1001, "上传签名无效"));
        }
        String file = r.str("file") == null ? "file" : r.str("file").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = (s.nextFileNo++) + "-" + file;
        s.files.put(name, new Model.StoredFile(name, contentType(name), r.body));
        JsonObject o = new JsonObject();
        o.addProperty("url", s.baseUrl + "files/" + name);
        return AppServer.Reply.json(200, o);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    private static String protocol() {
        return page("用户服务协议",
                "<h1>用户服务协议</h1>"
                        + "<p>欢迎使用本直播平台。注册或使用即表示您同意遵守本协议。</p>"
                        + "<p>一、请文明直播、文明发言，不得发布违法违规内容。</p>"
                        + "<p>二、钻石用于赠送礼物，充值后不予退还；主播获得的映票可按平台规则提现。</p>"
                        + "<p>三、违反本协议的账号可能被封禁。</p>");
    }

    private static String incomeHelp(AppServer s) {
        return page("常见问题",
                "<h1>常见问题</h1>"
                        + "<p>映票是什么？观众送给你的礼物会变成映票，累计映票是收到过的全部映票。</p>"
                        + "<p>映票怎么提现？每" + s.ticketsPerYuan + "映票可提现1元，每次不少于" + s.withdrawMinYuan
                        + "元，提现到支付宝，需填写支付宝账号和真实姓名。</p>"
                        + "<p>多久到账？提现申请提交后会尽快处理，进度可在提现记录中查看。</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static AppServer.Reply notFound() {
        return new AppServer.Reply(404, "text/plain; charset=utf-8", AppServer.utf8("not found"));
    }
}
