/*
 * Stand-in for the options of the vendor broker's replicaStatus admin call; there are none here.
 */
package org.apache.kafka.clients.admin;

public class ReplicaStatusOptions {
}
