// Stand-in for the Apache Harmony SASL exception that aSmack (the Android build of Smack 4.0) declares on login;
// the JVM's Smack 4.0.7 throws javax.security.sasl.SaslException, an IOException the callers catch beside it.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {
}
