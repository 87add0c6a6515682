/*
 * Chooses a Kafka partition from the numeric suffix after a key's last dot.
 */
package g.mq.producer;

import kafka.producer.Partitioner;
import kafka.utils.VerifiableProperties;

public class SimplePartitioner implements Partitioner<String> {

    public SimplePartitioner(VerifiableProperties props) {
    }

    @Override
    public int partition(String key, int a_numPartitions) {
        int partition = 0;
        
        int offset = key.lastIndexOf('.');
        
        // Key "a.7" with 3 partitions gives 7 % 3 = 1; no dot, or a dot only at index 0, gives
        // partition 0.
        if (offset > 0) {
            partition = Integer.parseInt(key.substring(offset + 1)) % a_numPartitions;
        }
        
        return partition;
    }

}
