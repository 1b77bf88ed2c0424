// Stand-in for JSR-120 (Wireless Messaging API), which MicroEmulator lacks: a message
package javax.wireless.messaging;

public interface Message {
}
