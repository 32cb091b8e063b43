/*
 * Converts Survey objects to and from JSON objects with Moshi, treating all eight fields as
 * required and non-null. One options table maps each JSON key to an index that fromJson switches
 * on, and three shared adapters (string, double, int) read and write the values. fromJson gathers
 * fields into nullable locals while scanning keys in any order, then builds the Survey only after
 * the whole object is consumed. toJson writes the same eight keys in a fixed order.
 */
package com.fennoren.fusionsdkandroid.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SurveyJsonAdapter(moshi: Moshi) : JsonAdapter<Survey>() {
  /**
   * The position of each name here is the index that fromJson matches on, so reordering or
   * inserting names requires renumbering the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("surveyId", "cpi", "score",
      "ir", "estimatedLoi", "fullOrPartialMatch", "entryLink", "stars")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "surveyId")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "cpi")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "ir")

  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Survey").append(')')
    }

  override fun fromJson(reader: JsonReader): Survey {
    reader.beginObject()
    var surveyId: String? = null
    var cpi: Double? = null
    var score: Double? = null
    var ir: Int? = null
    var estimatedLoi: Int? = null
    var fullOrPartialMatch: String? = null
    var entryLink: String? = null
    var stars: Int? = null
    // Keys may arrive in any order, and a key repeated in the input overwrites the earlier value,
    // so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> surveyId = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("surveyId", "surveyId", reader)
        1 -> cpi = doubleAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("cpi", "cpi", reader)
        2 -> score = doubleAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("score", "score", reader)
        3 -> ir = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("ir", "ir", reader)
        4 -> estimatedLoi = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("estimatedLoi", "estimatedLoi", reader)
        5 -> fullOrPartialMatch = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("fullOrPartialMatch", "fullOrPartialMatch", reader)
        6 -> entryLink = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("entryLink", "entryLink", reader)
        7 -> stars = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("stars", "stars", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // For example, a key "extra" maps to -1, and both its name and its whole value, even a
          // nested object, are consumed so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each check here catches a key that never appeared, reported as a missing property, whereas
    // an explicit JSON null was already rejected inside the loop as an unexpected null.
    return Survey(
        surveyId = surveyId ?: throw Util.missingProperty("surveyId", "surveyId", reader),
        cpi = cpi ?: throw Util.missingProperty("cpi", "cpi", reader),
        score = score ?: throw Util.missingProperty("score", "score", reader),
        ir = ir ?: throw Util.missingProperty("ir", "ir", reader),
        estimatedLoi = estimatedLoi ?: throw Util.missingProperty("estimatedLoi", "estimatedLoi",
            reader),
        fullOrPartialMatch = fullOrPartialMatch ?: throw
            Util.missingProperty("fullOrPartialMatch", "fullOrPartialMatch", reader),
        entryLink = entryLink ?: throw Util.missingProperty("entryLink", "entryLink", reader),
        stars = stars ?: throw Util.missingProperty("stars", "stars", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Survey?) {
    // A null Survey is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("surveyId")
    stringAdapter.toJson(writer, value_.surveyId)
    writer.name("cpi")
    doubleAdapter.toJson(writer, value_.cpi)
    writer.name("score")
    doubleAdapter.toJson(writer, value_.score)
    writer.name("ir")
    intAdapter.toJson(writer, value_.ir)
    writer.name("estimatedLoi")
    intAdapter.toJson(writer, value_.estimatedLoi)
    writer.name("fullOrPartialMatch")
    stringAdapter.toJson(writer, value_.fullOrPartialMatch)
    writer.name("entryLink")
    stringAdapter.toJson(writer, value_.entryLink)
    writer.name("stars")
    intAdapter.toJson(writer, value_.stars)
    writer.endObject()
  }
}
