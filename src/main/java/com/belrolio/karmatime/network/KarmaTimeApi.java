package com.belrolio.karmatime.network;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.belrolio.core.LibResource;
import com.belrolio.crypt.CryptUtil;
import com.belrolio.karmatime.models.KarmaTimeResponse;
import com.belrolio.karmatime.models.KarmaTimeSlice;
import com.belrolio.util.CrashLogUtil;
import com.belrolio.util.RequestUtil;
import com.belrolio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Network client for KarmaTime API endpoints.
 * Handles both health checks and slice uploads with encryption/decryption.
 */
public class KarmaTimeApi {

	/**
	 * Health check endpoint - verify server is reachable.
	 * Sends a simple GET request to /health endpoint.
	 *
	 * @param context Application context for URL resolution
	 * @return true if server responds with 200 or 201, false otherwise or on error
	 */
	public static boolean checkServerReachable(Context context) {
		try {
			String healthUrl = RequestUtil.getLibBaseURL(context) + "/health";
			Log.d("KarmaTime", "[Health] Checking server: " + healthUrl);

			HttpRequest request = HttpRequest.get(healthUrl);
			int statusCode = request.code();

			// Only 200 and 201 count as reachable. Any other status, or any exception such as a
			// timeout, gives false.
			boolean isReachable = (statusCode == 200 || statusCode == 201);
			Log.d("KarmaTime", "[Health] Server reachable: " + isReachable + " (code: " + statusCode + ")");
			return isReachable;

		} catch (Exception e) {
			Log.e("KarmaTime", "[Health] Server unreachable: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Upload a KarmaTime slice with full encryption/decryption pipeline.
	 *
	 * @param slice   The KarmaTimeSlice to upload
	 * @param context Application context for encryption and URL resolution
	 * @return KarmaTimeResponse with processing results, or null on error
	 */
	public static KarmaTimeResponse uploadSlice(KarmaTimeSlice slice, Context context) {
		try {
			// slice and its sliceType must be non-null. Otherwise these lines throw and the outer
			// catch returns null.
			Log.i("KarmaTime", "[API] Uploading slice: " + slice.sliceId);
			Log.d("KarmaTime", "[API]   Slice type: " + slice.sliceType.getServerValue());
			Log.d("KarmaTime", "[API]   Duration: " + slice.getDurationSeconds() + " seconds");

			// Step 1: Get base request parameters
			RequestUtil.PopulateInfo params = RequestUtil.initDefaultParams(context);
			if (!params.bSuccess) {
				Log.e("KarmaTime", "[API] Failed to get base params: " + params.errorMsg);
				return null;
			}

			// Step 2: Add Android-specific platform info
			params.addReqParam("client_platform", "android");

			// Step 3: Serialize slice to JSON string
			String sliceJsonStr = slice.toJsonString();
			if (sliceJsonStr == null) {
				Log.e("KarmaTime", "[API] Failed to serialize slice to JSON");
				return null;
			}
			Log.d("KarmaTime", "[API] Slice JSON length: " + sliceJsonStr.length() + " chars");
			// The slice goes in as one JSON string value inside the params, not as a nested
			// object.
			params.addReqParam("karmatime_json_data_str", sliceJsonStr);

			// Step 4: Encrypt params data
			Log.d("KarmaTime", "[API] Encrypting payload with encryptParam...");
			CryptUtil.EncryptInfo encryptInfo = CryptUtil.encryptParam(params.getDataInput(), context);
			if (encryptInfo.dataEncodedStr == null) {
				Log.e("KarmaTime", "[API] Encryption failed: " + encryptInfo.errorMsg);
				return null;
			}
			Log.i("KarmaTime", "[API] Encryption successful");

			// Step 5: Build API URL
			String baseUrl = RequestUtil.getLibBaseURL(context);
			String uploadUrl = baseUrl + "/app_all/both_karmatime_record";
			Log.d("KarmaTime", "[API] POST to: " + uploadUrl);

			// Step 6: Build form data
			String appInfoId = LibResource.getAppName(context) + "_android_" + params.getDataInput().get("version_name");
			String devInfoId = params.getDataInput().get("user_id") + "_" + params.getDataInput().get("req_trans_id");

			Map<String, String> formData = new HashMap<>();
			formData.put("data", encryptInfo.dataEncodedStr);
			formData.put("data_0", appInfoId);
			formData.put("data_1", devInfoId);

			// Step 7: Send POST request
			Log.d("KarmaTime", "[API] Sending HTTP POST request...");
			HttpRequest request = HttpRequest.post(uploadUrl, formData, false);  // false = URL-encoded
			// Timeouts must be set before code(), which is what actually sends the request.
			request.connectTimeout(10000); // 10 seconds
			request.readTimeout(30000); // 30 seconds

			int statusCode = request.code();
			// The body is read whatever the status code is. Non-2xx responses are not rejected
			// here, and the code is handed to parseFromJson.
			String encryptedResponse = StringUtil.toString(request.buffer());

			Log.i("KarmaTime", "[API] Response received: " + statusCode);

			// Step 8: Decrypt response
			Log.d("KarmaTime", "[API] Decrypting response...");
			String decryptedJson = CryptUtil.decryptResponse(encryptedResponse);
			if (decryptedJson == null) {
				Log.e("KarmaTime", "[API] Decryption failed");
				return null;
			}
			Log.d("KarmaTime", "[API] Response decrypted successfully");

			// Step 9: Parse JSON response
			JSONParser parser = new JSONParser();
			// A top-level array causes a ClassCastException, which the outer catch turns into
			// null. A literal JSON null parses to null and is caught by the check below.
			JSONObject responseJson = (JSONObject) parser.parse(decryptedJson);

			if (responseJson == null) {
				Log.e("KarmaTime", "[API] JSON parsing failed");
				return null;
			}

			// Step 10: Create response object
			KarmaTimeResponse response = KarmaTimeResponse.parseFromJson(responseJson, statusCode);
			if (response == null) {
				Log.e("KarmaTime", "[API] Failed to parse KarmaTimeResponse");
				return null;
			}

			Log.i("KarmaTime", "[API] Parsed response:");
			Log.d("KarmaTime", "[Response]   wasProcessedSuccessfully: " + response.wasProcessedSuccessfully);
			Log.d("KarmaTime", "[Response]   isIdempotent: " + response.isIdempotent);
			Log.d("KarmaTime", "[Response]   cumulativeMinutes: " + response.cumulativeMinutes);
			Log.d("KarmaTime", "[Response]   levelsNewlyCompleted: " + response.levelsNewlyCompleted.size() + " levels");
			Log.d("KarmaTime", "[Response]   isCompletedFinalKarmaTime: " + response.isCompletedFinalKarmaTime);
			Log.d("KarmaTime", "[Response]   durationClamped: " + response.durationClamped);
			Log.d("KarmaTime", "[Response]   fraudFlags: " + response.fraudFlags.size() + " flags");

			// Report fraud flags to the crash log if detected
			if (response.hasFraudFlags()) {
				// Fraud flags are only recorded, with no early return. The response is still
				// returned like any other.
				String flagsString = response.getFraudFlagsString();
				Log.w("KarmaTime", "[Response] Fraud flags detected: " + flagsString);
				CrashLogUtil.setCustomKey("karmatime_fraud_flags", flagsString);
				CrashLogUtil.setCustomKey("karmatime_slice_id", slice.sliceId);
				CrashLogUtil.setCustomKey("karmatime_duration_clamped", String.valueOf(response.durationClamped));
			}

			// Log when duration was clamped by server
			if (response.durationClamped) {
				Log.w("KarmaTime", "[Response] Duration clamped by server (original > 360 sec)");
			}

			// Special handling for idempotent responses
			if (response.isIdempotent) {
				Log.i("KarmaTime", "[API] Idempotent response - slice already processed by server");
				return response;
			}

			// Check for other errors
			if (response.hasErrors()) {
				Log.e("KarmaTime", "[API] Server returned error in response");
				if (response.errorMsg != null) {
					Log.e("KarmaTime", "[API] Error message: " + response.errorMsg);
				}
				if (response.errorCode != null) {
					Log.e("KarmaTime", "[API] Error code: " + response.errorCode);
				}
				// Every branch returns the response and only the logging differs. Whether the
				// upload succeeded must be read from the response fields.
				return response;
			}

			Log.i("KarmaTime", "[API] Slice uploaded successfully: " + slice.sliceId);
			return response;

		} catch (Exception e) {
			// Any failure, whether network, decryption or parsing, yields null, the same as the
			// explicit failure returns above.
			Log.e("KarmaTime", "[API] Exception during upload: " + e.getMessage());
			CrashLogUtil.logAppend("KarmaTimeApi.uploadSlice failed", e);
			return null;
		}
	}

}
