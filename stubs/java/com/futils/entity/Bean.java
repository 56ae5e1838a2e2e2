/* Stand-in for the private com.futils library: base of the app's beans, passed in Intents as Serializable. */
package com.futils.entity;

import java.io.Serializable;

public class Bean implements Serializable {
}
