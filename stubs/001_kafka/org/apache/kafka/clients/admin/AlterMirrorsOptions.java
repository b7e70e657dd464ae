/*
 * Stand-in for the options of the vendor broker's alterMirrors admin call; there are none here.
 */
package org.apache.kafka.clients.admin;

public class AlterMirrorsOptions {
}
