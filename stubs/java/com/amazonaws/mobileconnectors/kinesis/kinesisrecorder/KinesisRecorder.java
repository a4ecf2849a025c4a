// Stand-in for the Amazon Kinesis Recorder: keeps the directory, region and credentials it was given, each saved record and how many were submitted.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KinesisRecorder {
    /** Every recorder made, in order. */
    public static final List<KinesisRecorder> recorders = Collections.synchronizedList(new ArrayList<KinesisRecorder>());

    public final File directory;
    public final Regions region;
    public final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig config;
    /** Each saved record as {stream name, partition key, data}. */
    public final List<String[]> records = Collections.synchronizedList(new ArrayList<String[]>());
    /** The first this many records have been submitted. */
    public int submitted;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider, KinesisRecorderConfig config) {
        this.directory = directory;
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
        recorders.add(this);
    }

    public KinesisRecorderConfig getKinesisRecorderConfig() {
        return config;
    }

    public void saveRecord(String data, String streamName) {
        records.add(new String[] {streamName, config.partitionKey, data});
    }

    public synchronized void submitAllRecords() {
        submitted = records.size();
    }
}
