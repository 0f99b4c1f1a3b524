/*
 * Empty class that declares no fields or methods, so it carries no data.
 */
package com.drabeno.http;

public class ImageItem {
}
