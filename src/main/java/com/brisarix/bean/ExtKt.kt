/*
 * Gson extension that parses JSON into the reified type argument T.
 */
package com.brisarix.bean

import com.google.gson.Gson

inline fun<reified T>Gson.fromJson(json: String): T {
  return fromJson(json, T::class.java)
}
