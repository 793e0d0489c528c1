/*
 * Stand-in for the app's M3 publishing server (mobileapps.newsapp.example), part of StubServer.
 * Builds the GetPublishingContainersItems answer for one container from data/m3/<container id>.xml, whose own
 * simple grammar is:
 *   <container id version ttl updated="yyyy-MM-dd HH:mm" [any container Att, e.g. ItemName, PublishingContainerLabel]>
 *     <article|video|gallery|photo|section id [any Att of the item]>     (published items, in publish order)
 *       <Body>text</Body>                      any child element other than image/container becomes an Att with its text
 *       <image id slots="AID AID…" [name] [Caption, Credit…]/>   a ResizedImage (TID 24) related to the item in those slots
 *       <container id title [tracking]/>       (sections only) one entry of the section's ArticleContainers JSON
 *     </…>
 *   </container>
 * Added to every item: StatusCode 1, ExpressedVersionNumber and TtlSeconds of the container, LastUpdated (English AM/PM);
 * ShareURL and trackingImage / TrackingPixelURL when the data has none. Images get FullURL
 * http://images.newsapp.example/img/<name, default "img"+id>.png and no Tags, so the app stores FullURL.
 */
package stubserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class M3 {

    private static final Map<String, Integer> TID = Map.of("article", 1008, "video", 1012, "gallery", 1011,
            "photo", 1013, "section", 1009);

    private M3() {
    }

    /** The M3 XML for the container asked for, or null if the data has no such container. */
    static String reply(File m3Dir, String containerId, String requestedVersion) throws Exception {
        File file = new File(m3Dir, containerId + ".xml");
        if (!containerId.matches("\\d+") || !file.isFile()) {
            return null;
        }
        Element c = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        String version = c.getAttribute("version");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        // The app's parser ignores a <root> with fewer than two attributes.
        if (version.equals(requestedVersion)) {
            return sb.append("<root status=\"unchanged\" ContainerID=\"").append(containerId).append("\" ContainerVersion=\"")
                    .append(version).append("\"/>\n").toString();
        }
        String ttl = c.getAttribute("ttl");
        String date = m3Date(c.getAttribute("updated"));
        String label = c.getAttribute("PublishingContainerLabel");
        String trackingBase = label.contains("&key") ? label.substring(0, label.indexOf("&key")) : label;

        StringBuilder items = new StringBuilder();
        StringBuilder relations = new StringBuilder();
        StringBuilder published = new StringBuilder();
        for (Node n = c.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String id = e.getAttribute("id");
            String kind = e.getTagName();
            published.append("  <PublishedItem IID=\"").append(id).append("\"/>\n");
            Map<String, String> atts = common(version, ttl, date);
            String tracking = trackingBase + "&CONTENT=" + kind.toUpperCase(Locale.US) + "&ID=" + id;
            if (kind.equals("section")) {
                atts.put("TrackingPixelURL", tracking);
            } else {
                atts.put("ShareURL", "http://www.news-portal.example/" + kind + "/" + id);
                atts.put("trackingImage", tracking);
            }
            copyAttributes(e, atts);
            StringBuilder json = new StringBuilder();
            for (Node k = e.getFirstChild(); k != null; k = k.getNextSibling()) {
                if (!(k instanceof Element)) {
                    continue;
                }
                Element child = (Element) k;
                if (child.getTagName().equals("image")) {
                    String imageId = child.getAttribute("id");
                    for (String slot : child.getAttribute("slots").trim().split("\\s+")) {
                        relations.append("<Relation IID=\"").append(id).append("\" CID=\"").append(imageId)
                                .append("\" AID=\"").append(slot).append("\"/>");
                    }
                    Map<String, String> img = common(version, ttl, date);
                    String name = child.hasAttribute("name") ? child.getAttribute("name") : "img" + imageId;
                    img.put("FullURL", "http://images.newsapp.example/img/" + name + ".png");
                    img.put("Dimensions", "HVGA|320|240,WVGA|480|360,HVGA2x|640|480");
                    copyAttributes(child, img);
                    item(items, imageId, 24, img);
                } else if (child.getTagName().equals("container")) {
                    String listTracking = child.hasAttribute("tracking") ? child.getAttribute("tracking")
                            : trackingBase + "&CONTENT=LIST&ID=" + child.getAttribute("id");
                    json.append(json.length() == 0 ? "" : ",").append("{\"containerID\":").append(child.getAttribute("id"))
                            .append(",\"title\":\"").append(child.getAttribute("title")).append("\",\"trackingURL\":\"")
                            .append(listTracking).append("\"}");
                } else {
                    atts.put(child.getTagName(), text(child));
                }
            }
            if (kind.equals("section")) {
                atts.put("ArticleContainers", "{\"containers\":[" + json + "]}");
            }
            item(items, id, TID.get(kind), atts);
        }

        Map<String, String> catts = new LinkedHashMap<String, String>();
        catts.put("StatusCode", "1");
        catts.put("ExpressedVersionNumber", version);
        catts.put("TtlSeconds", ttl);
        catts.put("ExpressedVersionDate", date);
        copyAttributes(c, catts);
        sb.append("<root status=\"full\" ContainerID=\"").append(containerId).append("\" ContainerVersion=\"").append(version)
                .append("\">\n<Containers>\n <Item IID=\"").append(containerId).append("\" TID=\"5\">\n");
        for (Map.Entry<String, String> att : catts.entrySet()) {
            sb.append("  <Att Name=\"").append(att.getKey()).append("\">").append(escText(att.getValue())).append("</Att>\n");
        }
        // The manifest must end with </Manifest>; CDATA keeps it one text node for the parser.
        sb.append("  <Att Name=\"ManifestXml\"><![CDATA[<Manifest><Relations>").append(relations)
                .append("</Relations></Manifest>]]></Att>\n");
        sb.append(published).append(" </Item>\n</Containers>\n<Items>\n").append(items).append("</Items>\n</root>\n");
        return sb.toString();
    }

    private static Map<String, String> common(String version, String ttl, String date) {
        Map<String, String> atts = new LinkedHashMap<String, String>();
        atts.put("StatusCode", "1");
        atts.put("ExpressedVersionNumber", version);
        atts.put("TtlSeconds", ttl);
        atts.put("LastUpdated", date);
        return atts;
    }

    private static void copyAttributes(Element e, Map<String, String> atts) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String key = attributes.item(i).getNodeName();
            if (!key.matches("id|slots|name|version|ttl|updated")) {
                atts.put(key, attributes.item(i).getNodeValue());
            }
        }
    }

    private static void item(StringBuilder items, String id, int tid, Map<String, String> atts) {
        items.append(" <Item IID=\"").append(id).append("\" TID=\"").append(tid).append("\">\n");
        for (Map.Entry<String, String> att : atts.entrySet()) {
            items.append("  <Att Name=\"").append(att.getKey()).append("\">").append(escText(att.getValue())).append("</Att>\n");
        }
        items.append(" </Item>\n");
    }

    private static String escText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Element text with the data file's indentation taken off each line (paragraphs stay separated by a blank line). */
    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (String line : e.getTextContent().trim().split("\n")) {
            sb.append(sb.length() == 0 ? "" : "\n").append(line.trim());
        }
        return sb.toString();
    }

    /** "yyyy-MM-dd HH:mm" to the M3 date format, always with English AM/PM. */
    private static String m3Date(String updated) throws Exception {
        return new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(updated));
    }
}
