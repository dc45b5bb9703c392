/*
 * Package-private enum of four constants, including NONE, without fields.
 */
package com.jalroro.b2;

enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
