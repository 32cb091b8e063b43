/*
 * Reads and writes ApiResponse as a JSON object, delegating each field's value to an adapter taken
 * from the given Moshi instance. Fields may arrive in any order: they collect into nullable
 * locals, and the object is built only after the whole JSON object is consumed.
 */
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ApiResponse>() {
  /**
   * The position in this list is the index selectName returns, so 0 means respondentId and 1 means
   * surveys.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("respondentId", "surveys")

  private val respondentIdAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "respondentId")

  private val surveysAdapter: JsonAdapter<List<Survey>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Survey::class.java), emptySet(),
      "surveys")

  /**
   * The capacity 33 is exactly the length of GeneratedJsonAdapter(ApiResponse).
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): ApiResponse {
    var respondentId: String? = null
    var surveys: List<Survey>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Names not in options give -1. If a name repeats, the later value overwrites the earlier
      // one.
      when (reader.selectName(options)) {
        0 -> respondentId = respondentIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "respondentId", "respondentId", reader)
        1 -> surveys = surveysAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surveys",
            "surveys", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared fails here with missingProperty. An explicit JSON null already
    // failed with unexpectedNull inside the loop.
    return ApiResponse(
        respondentId = respondentId ?: throw Util.missingProperty("respondentId", "respondentId",
            reader),
        surveys = surveys ?: throw Util.missingProperty("surveys", "surveys", reader)
    )
  }

  /**
   * Writes both fields in a fixed order, and rejects a null value instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: ApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("respondentId")
    respondentIdAdapter.toJson(writer, value_.respondentId)
    writer.name("surveys")
    surveysAdapter.toJson(writer, value_.surveys)
    writer.endObject()
  }
}
