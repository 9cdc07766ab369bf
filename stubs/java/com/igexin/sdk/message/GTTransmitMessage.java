// Stand-in for the Getui push SDK's message type (no push server here sends one).
package com.igexin.sdk.message;

public class GTTransmitMessage {
}
