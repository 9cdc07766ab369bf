/*
 * Declares an empty subclass of the push SDK's PushService, so only the inherited behavior runs.
 */
package com.Dralenex.smartmini.Service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {
}
