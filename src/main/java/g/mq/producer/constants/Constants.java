/*
 * Holds the classpath path of the producer config, a shared Properties that ConfigInit replaces
 * once loaded, and the key names used to read it.
 */
package g.mq.producer.constants;

import java.util.Properties;

public class Constants {
	
	/**
	 * 系统静态常量.
	 */
	public  final static  String SYSTEM_CONFIG_FILE = "g/mq/producer/config/producer.cfg";
	
	/**
	 * Empty until a ConfigInit is constructed, so lookups made before that return null.
	 */
	public static Properties container = new Properties();
	
	
	
	public static final class Keys {
		
		public static final String SYSTEM_CFG = "system.cfg";
		
		public static final String metadata_broker_list = "metadata.broker.list";
		
		public static final String group_id = "group.id";
		
		public static final String common_topic = "common.topic";
		
		public static final String serializer_class = "serializer.class";
		

		public static final String zk_connectiontimeout_ms = "zk.connectiontimeout.ms";
		
		public static final String request_required_acks = "request.required.acks";
		
		public static final String log4j_config_file = "log4j.config.file";
	}
}
