package jcc.manager.netdiscover;

import java.net.URL;
import java.util.ArrayList;

/**
 * Recognises a product from a raw HTTP response by the probe definitions. A probe matches when at
 * least one of its fields is set and every field set is found: header fields in the header of that
 * name, version in the status line, textdata (or optionaltextdata) anywhere in the response,
 * filename (or optionalfilename) in the requested URL.
 */
class TargetMatcher {
    // probe field and the response header it is looked for in
    private static final String[][] HEADERS = {
        {"connection", "Connection"}, {"contenttype", "Content-Type"},
        {"contentlength", "Content-Length"}, {"location", "Location"},
        {"cachecontrol", "Cache-Control"}, {"expires", "Expires"},
        {"server", "Server"}, {"encoding", "Content-Encoding"},
        {"acceptranges", "Accept-Ranges"}, {"pragma", "Pragma"},
        {"cookie", "Set-Cookie"}};

    private ArrayList<DiscoverProbe> probes = new ArrayList<DiscoverProbe>();

    public TargetMatcher() {
    }

    public void init(ArrayList<DiscoverProbe> probes) {
        if (probes != null) {
            this.probes = probes;
        }
    }

    /**
     * The https service of a probe is used for https, otherwise its http service, then its
     * http-only service. Returns null when no probe matches.
     */
    public TargetServer getWebTargetServer(String httpResponse, String url, String protocol) {
        if (httpResponse == null || httpResponse.length() == 0) {
            return null;
        }

        for (int i = 0; i < probes.size(); i++) {
            DiscoverProbe probe = probes.get(i);
            Object[] services = protocol.equalsIgnoreCase("https")
                ? new Object[] {probe.httpsProbe}
                : new Object[] {probe.httpProbe, probe.httpOnly};

            for (int k = 0; k < services.length; k++) {
                if (services[k] != null && matches(services[k], httpResponse, url)) {
                    TargetServer target = new TargetServer(probe.productName,
                            probe.productCCType, probe.productKey);
                    ArrayList<PostProduct> posts = (ArrayList<PostProduct>) field(services[k], "postProducts");
                    for (int j = 0; j < posts.size(); j++) {
                        target.postProducts.add(resolve(posts.get(j), url));
                    }
                    target.postProductNumber = target.postProducts.size();
                    return target;
                }
            }
        }

        return null;
    }

    /**
     * Returns {name, CCType, key} of the first post product whose keyword is in the response.
     */
    public String[] identifyTargetServer(String postResponse, ArrayList<PostProduct> postProducts) {
        if (postResponse == null || postProducts == null) {
            return null;
        }

        for (int i = 0; i < postProducts.size(); i++) {
            PostProduct post = postProducts.get(i);
            if (post.postKeyword != null && post.postKeyword.length() > 0 &&
                    postResponse.indexOf(post.postKeyword) >= 0) {
                return new String[] {post.postProductName, post.postProductCCType, post.postProductKey};
            }
        }

        return null;
    }

    private boolean matches(Object service, String response, String url) {
        int end = response.indexOf("\r\n\r\n");
        String header = (end >= 0) ? response.substring(0, end) : response;
        boolean any = false;

        String version = (String) field(service, "version");
        if (version != null) {
            any = true;
            int eol = header.indexOf("\r\n");
            if ((eol >= 0 ? header.substring(0, eol) : header).indexOf(version) < 0) {
                return false;
            }
        }

        for (int i = 0; i < HEADERS.length; i++) {
            String value = (String) field(service, HEADERS[i][0]);
            if (value != null) {
                any = true;
                if (!headerContains(header, HEADERS[i][1], value)) {
                    return false;
                }
            }
        }

        String text = (String) field(service, "textdata");
        String optText = (String) field(service, "optionaltextdata");
        if (text != null || optText != null) {
            any = true;
            if (!contains(response, text) && !contains(response, optText)) {
                return false;
            }
        }

        String file = (String) field(service, "filename");
        String optFile = (String) field(service, "optionalfilename");
        if (file != null || optFile != null) {
            any = true;
            if (!contains(url, file) && !contains(url, optFile)) {
                return false;
            }
        }

        return any;
    }

    private static boolean contains(String s, String part) {
        return part != null && s != null && s.indexOf(part) >= 0;
    }

    private static boolean headerContains(String header, String name, String value) {
        String[] lines = header.split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase(name) &&
                    lines[i].substring(colon + 1).indexOf(value) >= 0) {
                return true;
            }
        }
        return false;
    }

    // HttpProbe, HttpsProbe and HttpOnly have the same public fields but no common type
    private static Object field(Object service, String name) {
        try {
            return service.getClass().getField(name).get(service);
        } catch (Exception e) {
            return null;
        }
    }

    // a post URL in the probe file is relative to the page that matched
    private static PostProduct resolve(PostProduct post, String url) {
        PostProduct copy = new PostProduct();
        copy.postProductName = post.postProductName;
        copy.postProductCCType = post.postProductCCType;
        copy.postProductKey = post.postProductKey;
        copy.postType = post.postType;
        copy.postContent = post.postContent;
        copy.postKeyword = post.postKeyword;
        try {
            copy.postURL = new URL(new URL(url), post.postURL).toString();
        } catch (Exception e) {
            copy.postURL = post.postURL;
        }
        return copy;
    }
}
