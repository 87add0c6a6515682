/*
 * Builds the JSON payloads for comments and news items and sends them through the inherited send.
 * News goes in two steps: the caller fills one StringBuffer by calling the gen* methods once per
 * item, each call appending one JSON object with a comma before it when needed. Then the caller
 * passes that text as news to sendNewsesBroadcastMsg or sendNewsesMsg, which wrap it in a JSON
 * array. Comments are sent as MSG_P2P with the caller's mime.
 */
package g.mq.producer;

import g.pusher.chat.protocol.Messages;

import java.util.HashSet;
import java.util.Set;

public class LivingProducerManager extends ProducerManager implements ILivingProducerManager {
    
    public final void sendCommentMsg(Messages.Mime mime, String ticket, String target, 
            String content, 
            String belong, 
            Double x, Double y, String address) {
        // A null target leaves targets null, and send then rejects the non-broadcast message with
        // NullPointerException.
        Set<String> targets = null;
        if (target != null) {
            targets = new HashSet<String>();
            targets.add(target);
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\"").append(":").append(5).append(",");
        buffer.append("\"belong\"").append(":").append("\"").append(belong).append("\",");
        // The plain-text form is used only when x, y and address are all absent, and only that
        // form carries the escaped comment text. Any location value switches to a nested object
        // that drops content: x=1.5, y=2.0, address "A" gives "content":{"type":1, "x":1.5,
        // "y":2.0, "address":"A"}.
        if (x == null && y == null && (address == null || address.isEmpty())) {
            buffer.append("\"content\"").append(":").append("\"").append(escapeJson(content)).append("\"");
        } else {
            buffer.append("\"content\"").append(":").append("{").append("\"type\"").append(":").append(1)
            .append(", \"x\"").append(":").append(x)
            .append(", \"y\"").append(":").append(y)
            .append(", \"address\"").append(":").append("\"").append(address).append("\"")
            .append("}");
        }
        buffer.append("}");
        
        this.send(Messages.Type.MSG_P2P, null, mime, ticket, targets, buffer.toString(), null, null, null);
    }

    @Override
    public void sendNewsesBroadcastMsg(String ticket, String news) {
        // news is inserted between the brackets unchanged, so it must already be a comma-separated
        // list of JSON objects such as the gen* methods produce.
        if (news == null || news.length() <= 0)
            throw new NullPointerException("content is null.");
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\":").append(2);
        buffer.append(", \"news\":").append("[");
        buffer.append(news);
        buffer.append("]");
        buffer.append("}");
        
        logger.info("||News protocol :" + buffer);
        
        // Sent as MSG_BROADCAST with null targets; send exempts broadcasts from the target check
        // and then leaves the target list unset.
        this.send(Messages.Type.MSG_BROADCAST, null, Messages.Mime.MIME_JSON, ticket, null, 
                buffer.toString(), null, null, null);
        buffer = null;
    }
    
    @Override
    public void sendNewsesMsg(String ticket, String news, Set<String> targets) {
        if (news == null || news.length() <= 0)
            throw new NullPointerException("content is null.");
        // The target check is repeated here before building; the message then goes out as CHAT_P2P
        // rather than MSG_P2P.
        if (targets == null || targets.isEmpty())
            throw new NullPointerException("targets is null.");
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("\"type\":").append(2);
        buffer.append(", \"news\":").append("[");
        buffer.append(news);
        buffer.append("]");
        buffer.append("}");
        
        logger.info("||News protocol :" + buffer);
        
        this.send(Messages.Type.CHAT_P2P, null, Messages.Mime.MIME_JSON, ticket, targets, 
                buffer.toString(), null, null, null);
        buffer = null;
    }

    /**
     * Appends one news object of type 3 to the caller's accumulator; title must be non-blank, and
     * icon, intro and url are left out only when null, so an empty string is still written. For
     * example, title "T" and url "u" on an empty sb give {"type":3, "title":"T", "url":"u"}.
     */
    public void genNewsHTMLMaterialProtocol(StringBuffer sb, String title, String icon, String intro, String url) {
        if (sb == null)
            throw new NullPointerException("temp StringBuffer sb is null.");
        if (title == null || title.trim().isEmpty())
            throw new NullPointerException("title is null.");
        
        // The leading comma separates items only after the first, so a second call turns sb into
        // {...},{...}, ready for the news array.
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append("{");
        sb.append("\"type\":").append(3);
        sb.append(", \"title\":").append("\"").append(title).append("\"");
        if (icon != null)
            sb.append(", \"icon\":").append("\"").append(icon).append("\"");
        if (intro != null)
            sb.append(", \"intro\":").append("\"").append(intro).append("\"");
        if (url != null)
            sb.append(", \"url\":").append("\"").append(url).append("\"");
        sb.append("}");
    }
    
    /**
     * Same accumulation rules as the HTML variant, with type code 4 and a mid field in place of
     * url.
     */
    public void genNewsITMaterialProtocol(StringBuffer sb, String title, String icon, String intro, String mid) {
        if (sb == null)
            throw new NullPointerException("temp StringBuffer sb is null.");
        if (title == null || title.trim().isEmpty())
            throw new NullPointerException("title is null.");
        
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append("{");
        sb.append("\"type\":").append(4);
        sb.append(", \"title\":").append("\"").append(title).append("\"");
        if (icon != null)
            sb.append(", \"icon\":").append("\"").append(icon).append("\"");
        if (intro != null)
            sb.append(", \"intro\":").append("\"").append(intro).append("\"");
        if (mid != null)
            sb.append(", \"mid\":").append("\"").append(mid).append("\"");
        sb.append("}");
    }
    
    /**
     * Type code 2; unlike the other two, belong is also dropped when blank, not only when null.
     */
    public void genNewsTopicProtocol(StringBuffer sb, String title, String icon, String intro, String belong) {
        if (sb == null)
            throw new NullPointerException("temp StringBuffer sb is null.");
        if (title == null || title.trim().isEmpty())
            throw new NullPointerException("title is null.");
        
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append("{");
        sb.append("\"type\":").append(2);
        sb.append(", \"title\":").append("\"").append(title).append("\"");
        if (icon != null)
            sb.append(", \"icon\":").append("\"").append(icon).append("\"");
        if (intro != null)
            sb.append(", \"intro\":").append("\"").append(intro).append("\"");
        if (belong != null && !belong.trim().isEmpty())
            sb.append(", \"belong\":").append("\"").append(belong).append("\"");
        sb.append("}");
    }
}
