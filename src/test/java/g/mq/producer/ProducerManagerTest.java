package g.mq.producer;

import static org.junit.Assert.*;

import g.mq.producer.constants.Constants;
import g.pusher.chat.protocol.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import kafka.api.FetchRequestBuilder;
import kafka.javaapi.PartitionMetadata;
import kafka.javaapi.TopicMetadataRequest;
import kafka.javaapi.consumer.SimpleConsumer;
import kafka.message.MessageAndOffset;
import kafka.producer.ProducerClosedException;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;
import kafka.utils.SystemTime$;

import org.apache.log4j.Logger;
import org.apache.zookeeper.server.NIOServerCnxn;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runners.MethodSorters;

/** Jobs of the managers against a real in-process ZooKeeper and Kafka 0.8.0 broker on localhost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProducerManagerTest {

    private static WZProducerManager manager;
    private static String topic;
    private static SimpleConsumer consumer;
    private static long offset;
    private static final Set<String> TWO = new TreeSet<String>(Arrays.asList("u1", "u2"));

    @BeforeClass
    public static void startBroker() throws Exception {
        String dir = Files.createTempDirectory("kafka").toString();
        new NIOServerCnxn.Factory(new InetSocketAddress("localhost", 2181))
                .startup(new ZooKeeperServer(new File(dir), new File(dir), 500));
        Properties props = new Properties();
        props.load(new FileInputStream("stubs/kafka/server.properties"));
        props.put("log.dirs", dir + "/logs");
        new KafkaServer(new KafkaConfig(props), SystemTime$.MODULE$).startup();

        manager = new WZProducerManager();
        topic = Constants.container.getProperty(Constants.Keys.common_topic);
        consumer = new SimpleConsumer("localhost", 9092, 10000, 1 << 20, "test");
        // The metadata request creates the topic; wait until its partition has a leader.
        List<PartitionMetadata> partitions;
        do {
            Thread.sleep(100);
            partitions = consumer.send(new TopicMetadataRequest(Collections.singletonList(topic)))
                    .topicsMetadata().get(0).partitionsMetadata();
        } while (partitions.isEmpty() || partitions.get(0).leader() == null);
    }

    /** Each test reads only what it sent, even where an earlier one failed midway. */
    @Before
    public void skipEarlierMessages() throws Exception {
        received();
    }

    /** What arrived on the topic since the last call. */
    private static List<Messages.Request> received() throws Exception {
        List<Messages.Request> list = new ArrayList<Messages.Request>();
        for (MessageAndOffset m : consumer.fetch(new FetchRequestBuilder().clientId("test")
                .addFetch(topic, 0, offset, 1 << 20).build()).messageSet(topic, 0)) {
            list.add(Messages.Request.parseFrom(m.message().payload()));
            offset = m.nextOffset();
        }
        return list;
    }

    private static List<String> contents() throws Exception {
        List<String> list = new ArrayList<String>();
        for (Messages.Request r : received())
            list.add(r.getBody().getContent());
        return list;
    }

    private static String npe(ThrowingRunnable call) {
        return assertThrows(NullPointerException.class, call).getMessage();
    }

    @Test
    public void configurationLoadsAndProducerStarts() {
        assertEquals("localhost:9092", Constants.container.getProperty(Constants.Keys.metadata_broker_list));
        assertEquals(MessageEncoder.class.getName(), Constants.container.getProperty(Constants.Keys.serializer_class));
        assertNotNull(topic);
        assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
    }

    @Test
    public void broadcastGoesToTargetZero() throws Exception {
        manager.sendBroadcastMsg(Messages.Mime.MIME_JSON, "t1", "hello all");
        Messages.Request.Head head = received().get(0).getHead();
        assertEquals(Messages.Type.MSG_BROADCAST.getNumber(), head.getType());
        assertEquals(Messages.Mime.MIME_JSON.getNumber(), head.getMime());
        assertEquals("t1", head.getTicket());
        assertEquals(Arrays.asList("0"), head.getTargetList());
    }

    @Test
    public void chatGoesToOneOrManyTargets() throws Exception {
        manager.sendChatP2PMsg(Messages.Mime.MIME_JSON, "t1", "u2", "hi");
        manager.sendMulitiChatP2PMsg(Messages.Mime.MIME_JSON, "t1", TWO, "hi all");
        List<Messages.Request> got = received();
        assertEquals(Messages.Type.CHAT_P2P.getNumber(), got.get(0).getHead().getType());
        assertEquals(Arrays.asList("u2"), got.get(0).getHead().getTargetList());
        assertEquals("hi", got.get(0).getBody().getContent());
        assertEquals(Messages.Type.CHAT_P2P.getNumber(), got.get(1).getHead().getType());
        assertEquals(new ArrayList<String>(TWO), got.get(1).getHead().getTargetList());
        assertEquals("hi all", got.get(1).getBody().getContent());
    }

    @Test
    public void friendAndGroupVerification() throws Exception {
        manager.sendFriendVerifyApplyMsg("t1", "u2", "me");
        manager.sendFriendVerifyAcceptMsg("t1", "u2");
        manager.sendFriendVerifyRefusedMsg("t1", "u2", "no");
        manager.sendGroupVerifyApplyMsg("t1", TWO, "me");
        manager.sendGroupVerifyAcceptMsg("t1", "g1");
        manager.sendGroupVerifyRefusedMsg("t1", "g1", null);
        manager.sendFriendVerifyApplyMsg("t1", "u2", "I'm \"Bob\"");
        int friend = Messages.ContentType.MSG_FRIEND_VERIFY.getNumber();
        int group = Messages.ContentType.MSG_GROUP_VERFIY.getNumber();
        assertEquals(Arrays.asList(
                "{\"type\":" + friend + ",\"action\":0,\"remarks\":\"me\"}",
                "{\"type\":" + friend + ",\"action\":1}",
                "{\"type\":" + friend + ",\"action\":-1,\"remarks\":\"no\"}",
                "{\"type\":" + group + ",\"action\":0,\"remarks\":\"me\"}",
                "{\"type\":" + group + ",\"action\":1}",
                "{\"type\":" + group + ",\"action\":-1}",
                "{\"type\":" + friend + ",\"action\":0,\"remarks\":\"I'm \\\"Bob\\\"\"}"), contents());
    }

    @Test
    public void rawSendSetsEveryHeadFieldAndResendsARequest() throws Exception {
        manager.send(Messages.Type.MSG_P2P, 3, Messages.Mime.MIME_JSON, "t1", TWO, "raw", 4, 5, 6);
        Messages.Request r = received().get(0);
        Messages.Request.Head head = r.getHead();
        assertEquals(Messages.Type.MSG_P2P.getNumber(), head.getType());
        assertEquals(3, head.getCmd());
        assertEquals(4, head.getEncode());
        assertEquals(5, head.getEncrypt());
        assertEquals(6, head.getCompress());
        assertEquals(new ArrayList<String>(TWO), head.getTargetList());
        assertEquals("raw", r.getBody().getContent());

        manager.send(r);
        assertEquals(Arrays.asList(r), received());
    }

    @Test
    public void sendChecksItsArguments() throws Exception {
        Set<String> none = new HashSet<String>();
        assertEquals("type is null", npe(() -> manager.send(null, null, null, "t1", TWO, "c", null, null, null)));
        assertEquals("ticket is null", npe(() -> manager.send(Messages.Type.MSG_P2P, null, null, " ", TWO, "c", null, null, null)));
        assertEquals("content is null", npe(() -> manager.send(Messages.Type.MSG_P2P, null, null, "t1", TWO, " ", null, null, null)));
        assertEquals("target is null", npe(() -> manager.send(Messages.Type.MSG_P2P, null, null, "t1", null, "c", null, null, null)));
        assertEquals("target is null", npe(() -> manager.sendChatP2PMsg(null, "t1", null, "c")));
        assertEquals("target is null", npe(() -> manager.sendMulitiChatP2PMsg(null, "t1", none, "c")));
        assertTrue(received().isEmpty());

        manager.send(Messages.Type.MSG_BROADCAST, null, null, "t1", null, "to all", null, null, null);
        Messages.Request r = received().get(0);
        assertEquals(0, r.getHead().getTargetCount());
        assertFalse(r.getHead().hasMime());
    }

    @Test
    public void reportAndMonitor() throws Exception {
        IMProducerManager im = new IMProducerManager();
        im.sendReportMsg("t1", TWO, "post-1");
        im.sendMonitorMsg("t1", TWO, "post-1");
        assertEquals(Arrays.asList("{\"type\":6,\"belong\":\"post-1\"}", "{\"type\":7,\"belong\":\"post-1\"}"), contents());

        assertEquals("belong is null", npe(() -> im.sendReportMsg("t1", TWO, " ")));
        assertTrue(received().isEmpty());
    }

    @Test
    public void commentPlainOrWithLocation() throws Exception {
        manager.sendCommentMsg(Messages.Mime.MIME_JSON, "t1", "u2", "nice", "post-1", null, null, "");
        manager.sendCommentMsg(Messages.Mime.MIME_JSON, "t1", "u2", "nice", "post-1", 1.5, 2.5, "here");
        manager.sendCommentMsg(Messages.Mime.MIME_JSON, "t1", "u2", "a \"b\" \\\n", "post-1", null, null, null);
        assertEquals(Arrays.asList("{\"type\":5,\"belong\":\"post-1\",\"content\":\"nice\"}",
                "{\"type\":5,\"belong\":\"post-1\",\"content\":{\"type\":1, \"x\":1.5, \"y\":2.5, \"address\":\"here\"}}",
                "{\"type\":5,\"belong\":\"post-1\",\"content\":\"a \\\"b\\\" \\\\\\u000a\"}"),
                contents());
    }

    @Test
    public void newsBuiltThenBroadcastOrSent() throws Exception {
        StringBuffer sb = new StringBuffer();
        manager.genNewsHTMLMaterialProtocol(sb, "A", "a.png", "intro", "http://localhost/a");
        manager.genNewsITMaterialProtocol(sb, "B", null, null, "m1");
        manager.genNewsTopicProtocol(sb, "C", null, null, " ");
        String news = "{\"type\":2, \"news\":[{\"type\":3, \"title\":\"A\", \"icon\":\"a.png\", \"intro\":\"intro\", \"url\":\"http://localhost/a\"}"
                + ",{\"type\":4, \"title\":\"B\", \"mid\":\"m1\"},{\"type\":2, \"title\":\"C\"}]}";
        manager.sendNewsesBroadcastMsg("t1", sb.toString());
        manager.sendNewsesMsg("t1", sb.toString(), TWO);
        List<Messages.Request> got = received();
        assertEquals(Messages.Type.MSG_BROADCAST.getNumber(), got.get(0).getHead().getType());
        assertEquals(news, got.get(0).getBody().getContent());
        assertEquals(Messages.Type.CHAT_P2P.getNumber(), got.get(1).getHead().getType());
        assertEquals(new ArrayList<String>(TWO), got.get(1).getHead().getTargetList());
        assertEquals(news, got.get(1).getBody().getContent());
    }

    @Test
    public void newsChecksItsArguments() throws Exception {
        assertEquals("content is null.", npe(() -> manager.sendNewsesBroadcastMsg("t1", "")));
        assertEquals("targets is null.", npe(() -> manager.sendNewsesMsg("t1", "{}", new HashSet<String>())));
        assertEquals("title is null.", npe(() -> manager.genNewsHTMLMaterialProtocol(new StringBuffer(), " ", null, null, null)));
        assertEquals("title is null.", npe(() -> manager.genNewsITMaterialProtocol(new StringBuffer(), null, null, null, null)));
        assertEquals("title is null.", npe(() -> manager.genNewsTopicProtocol(new StringBuffer(), "", null, null, null)));
        assertTrue(received().isEmpty());
    }

    @Test
    public void topicShareWithAndWithoutTitle() throws Exception {
        manager.sendTopicShareMsg("t1", "u2", "topic-5", "Spring");
        manager.sendTopicShareMsg("t1", TWO, "topic-5", null);
        List<Messages.Request> got = received();
        assertEquals(Arrays.asList("u2"), got.get(0).getHead().getTargetList());
        assertEquals("{\"type\":8,\"belong\":\"topic-5\",\"title\":\"Spring\"}", got.get(0).getBody().getContent());
        assertEquals(new ArrayList<String>(TWO), got.get(1).getHead().getTargetList());
        assertEquals("{\"type\":8,\"belong\":\"topic-5\"}", got.get(1).getBody().getContent());
    }

    @Test
    public void commentWithTopicTitle() throws Exception {
        manager.sendCommentMsg("t1", "u2", "say \"hi\"", "topic-5", "Spring", null, null, null);
        assertEquals(Arrays.asList("{\"type\":5,\"belong\":\"topic-5\",\"title\":\"Spring\",\"content\":\"say \\\"hi\\\"\"}"), contents());
    }

    @Test
    public void messageEncoderRoundTrip() throws Exception {
        Messages.Request r = Messages.Request.newBuilder()
                .setHead(Messages.Request.Head.newBuilder().setType(2).setTicket("t1").addTarget("u2"))
                .setBody(Messages.Request.Body.newBuilder().setContent("c")).build();
        MessageEncoder encoder = new MessageEncoder(null);
        assertEquals(r, Messages.Request.parseFrom(encoder.toBytes(r)));
        assertNull(encoder.toBytes(null));
    }

    @Test
    public void partitionFromTheKeySuffix() {
        SimplePartitioner partitioner = new SimplePartitioner(null);
        assertEquals(3, partitioner.partition("user.7", 4));
        assertEquals(0, partitioner.partition("user7", 4));
        assertEquals(0, partitioner.partition(".7", 4));
    }

    /** Runs last: the producer is shared, so closing it ends every later send. */
    @Test
    public void zShutdownRefusesLaterSends() {
        manager.shutdown();
        assertThrows(ProducerClosedException.class, () -> manager.sendChatP2PMsg(Messages.Mime.MIME_JSON, "t1", "u2", "late"));
    }
}
