/*
 * Converts CurrencyResponse to and from a JSON object. While reading, fields collect into nullable
 * locals in whatever order they appear, and the data class is built only when the object ends.
 */
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CurrencyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<CurrencyResponse>() {
  /**
   * The index selectName returns follows this order: 0 is currencyName and 1 is conversionValue.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("currencyName", "conversionValue")

  private val currencyNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "currencyName")

  /**
   * This is Moshi's int adapter, so a number with a fraction, such as 2.5, or one outside the Int
   * range makes decoding throw.
   */
  private val conversionValueAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "conversionValue")

  /**
   * The capacity 38 is exactly the length of GeneratedJsonAdapter(CurrencyResponse).
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CurrencyResponse").append(')') }

  override fun fromJson(reader: JsonReader): CurrencyResponse {
    var currencyName: String? = null
    var conversionValue: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> currencyName = currencyNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "currencyName", "currencyName", reader)
        1 -> conversionValue = conversionValueAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "conversionValue", "conversionValue", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, so an unknown key holding a nested object or array
          // is passed over entirely.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that is absent from the object throws missingProperty here, naming the field.
    return CurrencyResponse(
        currencyName = currencyName ?: throw Util.missingProperty("currencyName", "currencyName",
            reader),
        conversionValue = conversionValue ?: throw Util.missingProperty("conversionValue",
            "conversionValue", reader)
    )
  }

  /**
   * A null value is refused, so nullable writes need the nullSafe wrapper the message names.
   */
  override fun toJson(writer: JsonWriter, value_: CurrencyResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("currencyName")
    currencyNameAdapter.toJson(writer, value_.currencyName)
    writer.name("conversionValue")
    conversionValueAdapter.toJson(writer, value_.conversionValue)
    writer.endObject()
  }
}
