import g.mq.producer.WZProducerManager;
import g.pusher.chat.protocol.Messages;

/**
 * Sends a chat message, a news broadcast and a topic share through WZProducerManager,
 * then shuts the producer down. Run against the broker that stubs/kafka/start starts.
 */
public class SendExample {
    public static void main(String[] args) {
        WZProducerManager manager = new WZProducerManager();
        manager.sendChatP2PMsg(Messages.Mime.MIME_JSON, "ticket-1", "user-2", "{\"text\":\"hello\"}");

        StringBuffer news = new StringBuffer();
        manager.genNewsHTMLMaterialProtocol(news, "Headline", "icon.png", "Intro", "http://localhost/news/1");
        manager.genNewsTopicProtocol(news, "Topic", null, null, "topic-5");
        manager.sendNewsesBroadcastMsg("ticket-1", news.toString());

        manager.sendTopicShareMsg("ticket-1", "user-2", "topic-5", "Topic");
        manager.shutdown();
    }
}
