// Stand-in for the Amazon Kinesis Recorder: its settings, the partition key of the next records.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    public String partitionKey;

    public KinesisRecorderConfig withPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }
}
