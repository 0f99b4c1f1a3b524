/*
 * Empty serializable class that declares no fields, so its instances hold no state.
 */
package com.drabeno.http;

import java.io.Serializable;

public class OAuth implements Serializable {
}
