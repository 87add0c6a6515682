/*
 * Reads the producer properties from the classpath on construction, logs selected values,
 * configures log4j from the XML resource they name, then publishes them through
 * Constants.container; construct it once before other code reads that container.
 */
package g.mq.producer.init;

import g.mq.producer.constants.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ConfigInit {
	
	Logger logger = Logger.getLogger(ConfigInit.class);
	
	public ConfigInit() {
		Properties properties = new Properties();
		try {
			logger.info("||load producer config:"+Constants.SYSTEM_CONFIG_FILE);
			InputStream in = this.getClass().getClassLoader().getResourceAsStream(Constants.SYSTEM_CONFIG_FILE);
			properties.load(in);
			in.close();
			logger.info("||"+properties.getProperty(Constants.Keys.metadata_broker_list));
			logger.info("||"+properties.getProperty(Constants.Keys.request_required_acks));
			logger.info("||"+properties.getProperty(Constants.Keys.serializer_class));
			logger.info("||"+properties.getProperty(Constants.Keys.common_topic));
			logger.info("||load log4j config."+Constants.Keys.log4j_config_file);
			// Runs before publishing, so log4j is set up from the classpath resource named under
			// the log4j.config.file key.
			DOMConfigurator.configure(this.getClass().getClassLoader().getResource(properties.getProperty(Constants.Keys.log4j_config_file)));
			// Reached only if every step above succeeds, so after an IOException the container
			// keeps its previous contents.
			Constants.container = properties;
			logger.info("||cache system configuture success.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
